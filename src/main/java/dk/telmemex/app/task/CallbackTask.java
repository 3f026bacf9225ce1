/*
 * AsyncTask base that reports its outcome to a CancellableCallback. Subclasses build a Result in
 * the background with success() or failure(). onPostExecute then routes it to onSuccess or
 * onError, while a cancelled task reaches onCancel instead. onPreExecute starts a PerformanceTimer
 * and keeps its token in logToken, which both delivery paths use to stop the timer.
 */
package dk.telmemex.app.task;

import android.os.AsyncTask;

import dk.telmemex.app.util.CancellableCallback;
import dk.telmemex.app.util.Cancelable;
import dk.telmemex.app.util.PerformanceTimer;

public abstract class CallbackTask<TParams, TProgress, TSuccessResult, TFailureResult>
        extends
        AsyncTask<TParams, TProgress, Result<TSuccessResult, TFailureResult>>
implements Cancelable {
    private final String tag = getClass().getSimpleName();
    private final String name;
    private final CancellableCallback<TSuccessResult, TFailureResult> callback;
    private int logToken;


    public CallbackTask(String name, CancellableCallback<TSuccessResult,
            TFailureResult> callback) {
        // name is set before the null check so the exception message, built with toString, already
        // shows it.
        this.name = name;

        if(callback == null) {
            throw(new NullPointerException(this + " callback is null!"));
        }
        this.callback = callback;
    }
    @Override
    protected void onPreExecute() {
        logToken = PerformanceTimer.start(tag,this + " started...");
    }

    @Override
    protected void onPostExecute(Result<TSuccessResult, TFailureResult> result) {
        deliverResult(result);
    }
    @Override
    protected void onCancelled(Result<TSuccessResult, TFailureResult> result) {
        deliverCancel(result);
    }
    protected void deliverResult(Result<TSuccessResult,TFailureResult> result) {
        PerformanceTimer.stop(tag,this + " finished, result: " + result,logToken);
        switch (result.state) {
            case Success: {
                callback.onSuccess(result.successValue);
            } break;
            case Failure: {
                callback.onError(result.failureValue);
            } break;
            default: {
                // A Result in the Cancelled state ends here.
                throw new IllegalStateException(("Unexpected result state: " + result.state));
            }
        }
    }

    protected void deliverCancel(Result<TSuccessResult,TFailureResult> result) {
        super.onCancelled(result);
        PerformanceTimer.stop(tag,this+" cancelled", logToken);
        callback.onCancel();
    }

    protected Result<TSuccessResult, TFailureResult> success(TSuccessResult value) {
        return Result.success(value);
    }

    protected Result<TSuccessResult, TFailureResult> failure(TFailureResult value) {
        return Result.failure(value);
    }
    @Override
    public void cancel() {
        // Passing true lets AsyncTask interrupt the running worker thread; onCancelled then runs
        // instead of onPostExecute.
        super.cancel(true);
    }

    @Override
    public boolean isCanceled() {
        return super.isCancelled();
    }

    @Override
    public boolean isFinished() {
        // AsyncTask sets FINISHED only after onPostExecute or onCancelled has returned, so this is
        // false while the callback runs.
        return getStatus() == Status.FINISHED;
    }

    @Override
    public String toString() {
        // The name plus the hex hash code, for example "Upload@1a2b3c", tells separate instances
        // of one task class apart in logs.
        return name+"@"+Integer.toHexString(hashCode());
    }
}
