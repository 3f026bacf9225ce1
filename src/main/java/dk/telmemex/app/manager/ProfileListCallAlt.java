/*
 * Holds the same fields as the broadcast profile-list event and turns them into one
 * onProfilesChanged call. ProfileManager sends it with dispatchEventTo to a single newly added
 * listener, replaying the current list, hasMore flag and load state with a Cache source.
 */
package dk.telmemex.app.manager;

import android.os.Bundle;

import dk.telmemex.app.model.ProfileCategory;
import dk.telmemex.app.state.ProfileRepository;
import dk.telmemex.app.util.ListenerRegistry;

import java.util.List;

/**
 * The same payload as ProfileListCall, but sent only to one listener on registration. In that case
 * the old and new lists are the same snapshot.
 */
final class ProfileListCallAlt implements ListenerRegistry.ListenerEvent {

    private final ProfileCategory category;

    private final List oldProfiles;

    private final List newProfiles;

    private final ProfileRepository.ProfileListener.ProfileSource source;

    private final boolean hasAnotherPage;

    private final ProfileManager.ProfileListener.LoadState loadState;

    private final Bundle bundle;

    private ProfileListCallAlt(ProfileCategory category, List oldProfiles, List newProfiles, boolean hasAnotherPage, ProfileRepository.ProfileListener.ProfileSource source, ProfileManager.ProfileListener.LoadState loadState, Bundle bundle) {
        this.category = category;
        this.oldProfiles = oldProfiles;
        this.newProfiles = newProfiles;
        this.hasAnotherPage = hasAnotherPage;
        this.source = source;
        this.loadState = loadState;
        this.bundle = bundle;
    }

    /**
     * Factory returning the event as ListenerEvent; ProfileManager passes unmodifiable copies of
     * its current list for both list arguments, so oldList and newList arrive with equal contents.
     */
    public static ListenerRegistry.ListenerEvent create(ProfileCategory category, List oldProfiles, List newProfiles, boolean hasAnotherPage, ProfileRepository.ProfileListener.ProfileSource source, ProfileManager.ProfileListener.LoadState loadState, Bundle bundle) {
        return new ProfileListCallAlt(category, oldProfiles, newProfiles, hasAnotherPage, source, loadState, bundle);
    }

    /**
     * Casts the registry-supplied listener to ProfileManager.ProfileListener; a listener of
     * another type throws ClassCastException.
     */
    @Override
    public void handle(Object object) {
        ((ProfileManager.ProfileListener) object).onProfilesChanged(category, oldProfiles, newProfiles, hasAnotherPage, source, loadState, bundle);
    }

}
