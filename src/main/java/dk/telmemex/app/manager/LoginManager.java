/*
 * Runs the login request through UsersService. On success it stores the returned profile as the
 * session account, saves the phone identity to preferences, clears the image cache and dispatches
 * a success event to the registered LoginCallback listeners. On error it dispatches a failure
 * event to the same listeners.
 */
package dk.telmemex.app.manager;

import dk.telmemex.app.App;
import dk.telmemex.app.AppPreferences;
import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.model.PhoneIdentity;
import dk.telmemex.app.network.rest.UsersService;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.network.rest.callback.ServiceCallback.ServiceErrorType;
import dk.telmemex.app.util.ImageUtils;
import dk.telmemex.app.util.ListenerRegistry;

import retrofit2.Call;

public class LoginManager extends ListenerRegistry<LoginManager.LoginCallback> {

    final AppPreferences sessionStore;
    private final UsersService usersService;

    private Call<OwnProfile> pendingLogin;

    public LoginManager(AppPreferences sessionStore, UsersService usersService) {
        super("LoginManager");
        this.usersService = usersService;
        this.sessionStore = sessionStore;
    }

    /**
     * This method performs login
     */
    public void login() {
        // Only the latest login call is held in pendingLogin, so the earlier one is cancelled
        // before it is replaced.
        if (pendingLogin != null) {
            // cancel login if already in progress
            pendingLogin.cancel();
        }

        pendingLogin = usersService.login();
        pendingLogin.enqueue(new ServiceCallback<OwnProfile>() {
            @Override
            public void onSuccess(OwnProfile data) {
                App.getSession().setAccount(data);
                // The identity is built from the profile's country code, number and gender, and it
                // is persisted before listeners are told of success.
                PhoneIdentity identity = new PhoneIdentity(data.getPhoneCountryCode(), data.getPhoneNumber(), data.getGender());
                sessionStore.setLogin(identity);

                // The image cache is cleared on every successful login, before dispatchEvent runs.
                ImageUtils.clearCache(App.getInstance());

                dispatchEvent(LoginSuccess.create(data));
            }

            @Override
            public void onError(ServiceErrorType errorType, int errorMessage, Throwable e) {
                // The error code arrives in the parameter named errorMessage and is passed on
                // unchanged as LoginFailure's code.
                dispatchEvent(LoginFailure.create(errorType, errorMessage, e));
            }
        });
    }

    public interface LoginCallback {

        void onLoginSuccess(OwnProfile user);

        void onLoginError(ServiceErrorType errorType, int errorMessage, Throwable e);
    }
}
