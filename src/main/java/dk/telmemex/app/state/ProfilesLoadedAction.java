package dk.telmemex.app.state;

import android.os.Bundle;

import dk.telmemex.app.util.ListenerRegistry;

import java.util.Map;
import java.util.Set;

/**
 * Carries one onProfilesLoaded call. Maps and sets are kept as given; ProfileRepository passes
 * unmodifiable copies, so every listener sees the same snapshot.
 */
final class ProfilesLoadedAction implements ListenerRegistry.ListenerEvent {
	// ################################################################################################################
	// Private members
	// ################################################################################################################
	private final Map profiles;
	private final Set profileIds;
	private final Map changedProfiles;
	private final Set changedIds;
	private final boolean hasMore;
	private final boolean hasContinuation;
	private final boolean hasRelationToken;
	private final ProfileRepository.ProfileListener.ProfileSource source;
	private final Bundle args;

	/**
	 * hasMore, hasContinuation and hasRelationToken map, in that order, to the listener's
	 * hasMoreRecommended, hasFavorites and hasMatching.
	 */
	private ProfilesLoadedAction(Map profiles, Set profileIds, Map changedProfiles, Set changedIds, boolean hasMore, boolean hasContinuation, boolean hasRelationToken, final ProfileRepository.ProfileListener.ProfileSource source, final Bundle args) {
		this.profiles = profiles;
		this.profileIds = profileIds;
		this.changedProfiles = changedProfiles;
		this.changedIds = changedIds;
		this.hasMore = hasMore;
		this.hasContinuation = hasContinuation;
		this.hasRelationToken = hasRelationToken;
		this.source = source;
		this.args = args;
	}


	// ################################################################################################################
	// Public methods
	// ################################################################################################################
	public static ListenerRegistry.ListenerEvent create(Map profiles, Set profileIds, Map changedProfiles, Set changedIds, boolean hasMore, boolean hasContinuation, boolean hasRelationToken, final ProfileRepository.ProfileListener.ProfileSource source, final Bundle args) {
		return new ProfilesLoadedAction(profiles, profileIds, changedProfiles, changedIds, hasMore, hasContinuation, hasRelationToken, source, args);
	}

	/**
	 * Raw types are passed to generic parameters. The cast throws ClassCastException if the
	 * registry holds any other listener type.
	 */
	@SuppressWarnings("unchecked")
	@Override public void handle(final Object listener) {
		((ProfileRepository.ProfileListener) listener).onProfilesLoaded(profiles, profileIds, changedProfiles, changedIds, hasMore, hasContinuation, hasRelationToken, source, args);
	}
}
