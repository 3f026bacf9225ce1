/*
 * Event that delivers a newly created profile to a listener by casting it to SignupCallback and
 * calling onSuccess; any other listener type throws ClassCastException.
 */
package dk.telmemex.app.manager;

import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.util.ListenerRegistry;

final class SignupSuccess implements ListenerRegistry.ListenerEvent {

    private final OwnProfile profile;

    private SignupSuccess(OwnProfile profile) {
        this.profile = profile;
    }

    public static ListenerRegistry.ListenerEvent create(OwnProfile profile) {
        return new SignupSuccess(profile);
    }

    @Override
    public void handle(Object listener) {
        SignupManager.SignupCallback callback = (SignupManager.SignupCallback) listener;
        callback.onSuccess(profile);
    }
}
