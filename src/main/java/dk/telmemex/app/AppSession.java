/*
 * Holds the in-memory state of one session: the current account, an enabled flag, a failure
 * listener, and Repositories and ManagerRegistry instances that are created lazily on first
 * access. App.reset calls onReset, which stops and drops the lazy instances so that the next
 * getter call builds fresh ones. getRepositories wires the new instance through App.getSession()
 * and App.getRestClient(), so it must not be called before App.onCreate has created the rest
 * client.
 */
package dk.telmemex.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dk.telmemex.app.manager.ManagerRegistry;
import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.state.Repositories;

public class AppSession
{
    private final Context context;

    public AppSession(Context context)
    {
        this.context = context;
    }

    private OwnProfile     account;

    private Repositories repositories;

    private ManagerRegistry manager;

    /**
     * Public mutable flag; nothing in this class ever sets it to true.
     */
    public boolean enabled = false;

    public interface FailureListener
    {
        /**
         * Receives the error type, the HTTP response code and the cause of a failed service call.
         */
        void onFailure(ServiceCallback.ServiceErrorType type, int httpResponseCode, Throwable throwable);
    }

    private FailureListener failureListener;

    /**
     * Only All clears the enabled flag; the account, repositories, manager and listener are dropped for
     * every scope, including a crash.
     */
    void onReset(App.ResetScope scope)
    {
        switch (scope)
        {
            case All:
                enabled = false;
                break;
        }

        clearAccount();

        releaseRepositories();

        // Passes the scope on to ManagerRegistry.reset before the reference is dropped, whereas
        // the repositories are only stopped.
        releaseManager(scope);

        failureListener = null;
    }

    public void setAccount(@NonNull OwnProfile account)
    {
        this.account = account;
    }

    /**
     * WARNING: Account could be NULL!
     * @return Current account instance - or <b>{@code null}</b>
     */
    @Nullable
    public OwnProfile getAccount()
    {
        return account;
    }

    public boolean hasAccount()
    {
        return account != null;
    }

    public void clearAccount()
    {
        account = null;
    }

    @SuppressLint("HardwareIds")
    public String getDeviceId()
    {
        // Reads ANDROID_ID from the secure settings afresh on each call; the value is specific to
        // the device.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceIdentifier()
    {
        return getDeviceId();
    }

    public Repositories getRepositories()
    {
        if (repositories == null)
            repositories = new Repositories(App.getSession(), App.getRestClient());

        return repositories;
    }

    private void releaseRepositories()
    {
        if (repositories != null)
        {
            // Stopped before it is dropped, so the next getRepositories starts from a clean instance.
            repositories.stop();
            repositories = null;
        }
    }

    public ManagerRegistry getManager()
    {
        if (manager == null)
            manager = new ManagerRegistry();

        return manager;
    }

    private void releaseManager(@NonNull App.ResetScope scope)
    {
        if (manager != null)
        {
            manager.reset(scope);
            manager = null;
        }
    }

    public void setFailureListener(FailureListener listener)
    {
        failureListener = listener;
    }

    public FailureListener getFailureListener()
    {
        return failureListener;
    }

    public boolean hasFailureListener()
    {
        return failureListener != null;
    }
}
