/*
 * Snapshot event that carries the result of one ProfileRepository.applyProfiles pass to each
 * listener it is handed. It holds read-only copies of all stored profiles and of the ones changed
 * in that pass, each as a map by id and as a set, plus the three has-more flags, the source and a
 * copied Bundle. The fields are raw Map and Set, so handle passes them to onProfilesLoaded through
 * unchecked conversions, which the suppression covers.
 */
package dk.telmemex.app.state;

import android.os.Bundle;

import dk.telmemex.app.util.ListenerRegistry;

import java.util.Map;
import java.util.Set;

final class ProfilesLoadedAction implements ListenerRegistry.ListenerEvent {
	// ################################################################################################################
	// Private members
	// ################################################################################################################
	private final Map profiles;
	private final Set profileSet;
	/**
	 * Empty when the pass changed nothing; the event is still sent.
	 */
	private final Map changedProfiles;
	private final Set changedProfileSet;
	private final boolean hasMoreRecommended;
	private final boolean hasMoreFavorites;
	private final boolean hasMoreLikes;
	private final ProfileRepository.ProfileListener.ProfileSource source;
	private final Bundle args;

	/**
	 * hasMoreRecommended, hasMoreFavorites and hasMoreLikes go to the listener's flags of the same
	 * names, in that order.
	 */
	private ProfilesLoadedAction(Map profiles, Set profileSet, Map changedProfiles, Set changedProfileSet, boolean hasMoreRecommended, boolean hasMoreFavorites, boolean hasMoreLikes, final ProfileRepository.ProfileListener.ProfileSource source, final Bundle args) {
		this.profiles = profiles;
		this.profileSet = profileSet;
		this.changedProfiles = changedProfiles;
		this.changedProfileSet = changedProfileSet;
		this.hasMoreRecommended = hasMoreRecommended;
		this.hasMoreFavorites = hasMoreFavorites;
		this.hasMoreLikes = hasMoreLikes;
		this.source = source;
		this.args = args;
	}


	// ################################################################################################################
	// Public methods
	// ################################################################################################################
	public static ListenerRegistry.ListenerEvent create(Map profiles, Set profileSet, Map changedProfiles, Set changedProfileSet, boolean hasMoreRecommended, boolean hasMoreFavorites, boolean hasMoreLikes, final ProfileRepository.ProfileListener.ProfileSource source, final Bundle args) {
		return new ProfilesLoadedAction(profiles, profileSet, changedProfiles, changedProfileSet, hasMoreRecommended, hasMoreFavorites, hasMoreLikes, source, args);
	}

	@SuppressWarnings("unchecked")
	@Override public void handle(final Object listener) {
		((ProfileRepository.ProfileListener) listener).onProfilesLoaded(profiles, profileSet, changedProfiles, changedProfileSet, hasMoreRecommended, hasMoreFavorites, hasMoreLikes, source, args);
	}
}
