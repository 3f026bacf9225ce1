package dk.telmemex.app.manager;

import android.os.Bundle;

import dk.telmemex.app.model.ProfileCategory;
import dk.telmemex.app.state.ProfileRepository;
import dk.telmemex.app.util.ListenerRegistry;

import java.util.List;

/**
 * Broadcast change event. profiles holds the old snapshot and visitedProfiles the new one,
 * delivered as oldList and newList. flag is hasAnotherPage. All values are fixed when the event is
 * created.
 */
final class ProfileListCall implements ListenerRegistry.ListenerEvent {

    private final ProfileCategory category;

    private final List profiles;

    private final List visitedProfiles;

    private final ProfileRepository.ProfileListener.ProfileSource source;

    private final boolean flag;

    private final ProfileManager.ProfileListener.LoadState loadState;

    private final Bundle bundle;

    private ProfileListCall(ProfileCategory category, List profiles, List visitedProfiles, boolean flag, ProfileRepository.ProfileListener.ProfileSource source, ProfileManager.ProfileListener.LoadState loadState, Bundle bundle) {
        this.category = category;
        this.profiles = profiles;
        this.visitedProfiles = visitedProfiles;
        this.flag = flag;
        this.source = source;
        this.loadState = loadState;
        this.bundle = bundle;
    }

    public static ListenerRegistry.ListenerEvent create(ProfileCategory category, List profiles, List visitedProfiles, boolean flag, ProfileRepository.ProfileListener.ProfileSource source, ProfileManager.ProfileListener.LoadState loadState, Bundle bundle) {
        return new ProfileListCall(category, profiles, visitedProfiles, flag, source, loadState, bundle);
    }

    /**
     * The cast assumes the registry only delivers this event to ProfileListener instances.
     */
    @Override
    public void handle(Object object) {
        ((ProfileManager.ProfileListener) object).onProfilesChanged(category, profiles, visitedProfiles, flag, source, loadState, bundle);
    }

}
