/*
 * Event that passes a logged-in profile to a listener by casting it to LoginCallback and calling
 * onLoginSuccess; a listener of another type throws ClassCastException.
 */
package dk.telmemex.app.manager;

import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.util.ListenerRegistry;

final class LoginSuccess implements ListenerRegistry.ListenerEvent {

    private final OwnProfile user;

    private LoginSuccess(OwnProfile user) {
        this.user = user;
    }

    public static ListenerRegistry.ListenerEvent create(OwnProfile user) {
        return new LoginSuccess(user);
    }

    @Override
    public void handle(Object listener) {
        LoginManager.LoginCallback callback = (LoginManager.LoginCallback) listener;
        callback.onLoginSuccess(user);
    }
}
