/*
 * Wraps one profile load error as a registry event, delivered to each ProfileListener through
 * onProfilesError.
 */
package dk.telmemex.app.manager;

import android.os.Bundle;

import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;

/**
 * Error event. The load state is captured when the event is created. The category is read from the
 * manager only when the event is handled.
 */
final class ProfilesErrorCall implements ListenerRegistry.ListenerEvent {

    /**
     * Held so the category can be read at dispatch. If the manager's category changes between
     * create and handle, listeners get the new category together with the old load state.
     */
    private final ProfileManager manager;

    private final ServiceCallback.ServiceErrorType error;

    private final ProfileManager.ProfileListener.LoadState loadState;

    /**
     * One bundle instance is shared by every listener the event reaches.
     */
    private final Bundle bundle;

    private ProfilesErrorCall(ProfileManager manager, ServiceCallback.ServiceErrorType error, ProfileManager.ProfileListener.LoadState loadState, Bundle bundle) {
        this.manager = manager;
        this.error = error;
        this.loadState = loadState;
        this.bundle = bundle;
    }

    public static ListenerRegistry.ListenerEvent create(ProfileManager manager, ServiceCallback.ServiceErrorType error, ProfileManager.ProfileListener.LoadState loadState, Bundle bundle) {
        return new ProfilesErrorCall(manager, error, loadState, bundle);
    }

    @Override
    public void handle(Object object) {
        ((ProfileManager.ProfileListener) object).onProfilesError(error, manager.category, loadState, bundle);
    }

}
