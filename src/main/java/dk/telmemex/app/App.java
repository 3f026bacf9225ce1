package dk.telmemex.app;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDelegate;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import dk.telmemex.app.network.rest.RestClientFactory;
import dk.telmemex.app.network.rest.RestServices;
import dk.telmemex.app.network.rest.caller.DefaultDelegatingServiceCaller;
import dk.telmemex.app.network.websocket.WebSocketMessageHandler;
import dk.telmemex.app.network.websocket.WebSocketService;
import dk.telmemex.app.tpa.TpaInitializer;
import dk.telmemex.app.ui.onboarding.OnboardingSplashActivity;
import dk.telmemex.app.logging.Logger;

import io.fabric.sdk.android.Fabric;

/**
 * Singleton instance of the application.
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
public class App extends Application
{
    /**
     * Set in onCreate before any other field, because the static getters and AppInfo resolve
     * everything through this instance.
     */
    protected static App instance = null;

    public static App getInstance()
    {
        return App.instance;
    }

    public enum ResetScope
    {
        /**
         * Reset everything.
         */
        All,

        /**
         * Reset on logout.
         */
        Logout,

        /**
         * Reset after an application crash.
         */
        LogoutByCrash
    }

    protected AppInfo appInfo;
    protected AppPreferences preferences;
    protected AppSession session;
    protected RestServices restClient;
    protected WebSocketService api;

    @Override
    public void onCreate()
    {
        // Order matters below: AppInfo comes first because preferences, logging and crash
        // reporting read it.
        super.onCreate();

        // Enable support for vector-drawables on API < 21
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Keep a reference to the instance for global purposes
        App.instance = this;

        // Set up the AppInfo for other services to use
        appInfo = new AppInfo(this);

        // Set up the app preferences
        preferences = new AppPreferences(this, appInfo);

        // Set up the app session
        session = new AppSession(this);

        // Install the logging backend
        Logger.LogWriters.install(appInfo);

        // Initialize fabric service
        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(!appInfo.isCrashlyticsEnabled()).build())
                .build());

        // Print if we enabled crashlytics
        Logger.debug("App", "Crashlytics is " + (appInfo.isCrashlyticsEnabled() ? "enabled" : "disabled"));

        TpaInitializer.initialize(this);

        // Initialize Rest Client
        RestClientFactory restClientFactory = new RestClientFactory(appInfo, session);
        DefaultDelegatingServiceCaller delegatingServiceCaller = new DefaultDelegatingServiceCaller();
        restClient = new RestServices(restClientFactory, delegatingServiceCaller);

        // Set up the default uncaughtException handler
        Logger.info("App", "Setting UncaughtExceptionHandler");
        // Wraps the handler already installed so crashes reach both this app and the previous
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.wrap(this,
                Thread.getDefaultUncaughtExceptionHandler()));

        // Enable WebView debugging for Development builds
        if (appInfo.isDeveloperBuild() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(true);
    }

    /**
     * Reset the application state.
     * @param resetScope The reset scope - {@link ResetScope}
     */
    public void reset(@NonNull ResetScope resetScope)
    {
        // Reset session state
        session.onReset(resetScope);

        // Reset preferences
        preferences.reset(resetScope);

        // Release API instances
        releaseApi(resetScope);

        // Request a garbage collection
        System.gc();
    }

    /**
     * The socket survives a crash reset and is disconnected only on All or Logout.
     */
    private void releaseApi(@NonNull ResetScope resetScope)
    {
        switch (resetScope)
        {
            case All:
            case Logout:
                if (api != null)
                {
                    api.disconnect();
                    api = null;
                }
                break;
            case LogoutByCrash:
            default:
                break;
        }
    }

    public static AppInfo getAppInfo() { return getInstance().appInfo; }
    public static AppPreferences getPreferences() { return getInstance().preferences; }
    public static AppSession getSession() { return getInstance().session; }
    public static RestServices getRestClient() { return getInstance().restClient; }

    public static WebSocketService getApi()
    {
        // Created lazily, so a new socket is built on the first call after a reset released the
        // old one.
        if (getInstance().api == null)
        {
            WebSocketMessageHandler messageHandler =
                    new WebSocketMessageHandler(getInstance().session, getInstance().session.getRepositories());
            getInstance().api = new WebSocketService(messageHandler, getInstance().appInfo, getInstance().session);
        }
        return getInstance().api;
    }

    /**
     * Handler for uncaught exceptions: resets the application and restarts it at the splash screen.
     */
    final void handleUncaughtException(Thread thread, Throwable ex)
    {
        Logger.error("App", "onUncaughtException: thread=" + thread + "; ex=" + ex);

        // Reset the application state after the crash
        reset(ResetScope.LogoutByCrash);

        // Restart at the splash screen
        Intent intent = OnboardingSplashActivity.createIntent(this, OnboardingSplashActivity.EntryMethod.LogoutByCrash);
        // NEW_TASK is needed to start an activity from the Application context; CLEAR_TASK drops
        // the old back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public String toString()
    {
        return getApplicationContext().getPackageName() + " " + appInfo;
    }
}
