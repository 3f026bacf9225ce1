/*
 * Carries one profile-list change as an event for ListenerRegistry. When the registry hands it a
 * listener, it replays the stored category, old and new lists, paging flag, source, load state and
 * extras as a single onProfilesChanged call. ProfileManager builds it through create when a change
 * goes to every registered listener.
 */
package dk.telmemex.app.manager;

import android.os.Bundle;

import dk.telmemex.app.model.ProfileCategory;
import dk.telmemex.app.state.ProfileRepository;
import dk.telmemex.app.util.ListenerRegistry;

import java.util.List;

/**
 * Broadcast change event, delivering oldProfiles and newProfiles as oldList and newList. All
 * values are fixed when the event is created.
 */
final class ProfileListCall implements ListenerRegistry.ListenerEvent {

    private final ProfileCategory category;

    private final List oldProfiles;

    private final List newProfiles;

    private final ProfileRepository.ProfileListener.ProfileSource source;

    private final boolean hasAnotherPage;

    private final ProfileManager.ProfileListener.LoadState loadState;

    private final Bundle bundle;

    private ProfileListCall(ProfileCategory category, List oldProfiles, List newProfiles, boolean hasAnotherPage, ProfileRepository.ProfileListener.ProfileSource source, ProfileManager.ProfileListener.LoadState loadState, Bundle bundle) {
        this.category = category;
        this.oldProfiles = oldProfiles;
        this.newProfiles = newProfiles;
        this.hasAnotherPage = hasAnotherPage;
        this.source = source;
        this.loadState = loadState;
        this.bundle = bundle;
    }

    /**
     * Static factory typed as the registry's event interface, so callers see only ListenerEvent;
     * the arguments are stored exactly as passed.
     */
    public static ListenerRegistry.ListenerEvent create(ProfileCategory category, List oldProfiles, List newProfiles, boolean hasAnotherPage, ProfileRepository.ProfileListener.ProfileSource source, ProfileManager.ProfileListener.LoadState loadState, Bundle bundle) {
        return new ProfileListCall(category, oldProfiles, newProfiles, hasAnotherPage, source, loadState, bundle);
    }

    /**
     * The registry passes each listener as Object; the cast expects a
     * ProfileManager.ProfileListener, and any other type throws ClassCastException.
     */
    @Override
    public void handle(Object object) {
        ((ProfileManager.ProfileListener) object).onProfilesChanged(category, oldProfiles, newProfiles, hasAnotherPage, source, loadState, bundle);
    }

}
