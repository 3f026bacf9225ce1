/*
 * Holds a task outcome: a state plus a success or failure value, with the factory methods leaving
 * the unused value null. The factories return a raw Result, so callers' generic types are assigned
 * unchecked.
 */
package dk.telmemex.app.task;

public class Result<TSuccessResult, TFailureResult> {
    public final ResultState state;
    public final TSuccessResult successValue;
    public final TFailureResult failureValue;

    protected Result(ResultState state, TSuccessResult successValue, TFailureResult failureValue) {
        this.state = state;
        this.successValue = successValue;
        this.failureValue = failureValue;
    }

    public static <TSuccessResult> Result success(TSuccessResult value) {
        // A null value still makes a Success, so callers must check state rather than test for
        // null.
        return new Result(ResultState.Success,value, null);

    }
    public static <TFailureResult> Result failure(TFailureResult value) {
        return new Result(ResultState.Failure,null,value);
    }

    @Override
    public String toString() {
        switch (state) {
            case Success:
                return "Success: " + successValue;
            case Failure:
                return "Failure: " + failureValue;
            // No factory here builds a Cancelled result, but toString still handles one.
            case Cancelled:
                return "Cancelled";
            default:
                throw new IllegalStateException("Illegal state: " + state);
        }
    }

    public enum ResultState{
        Success,
        Failure,
        Cancelled
    }
}
