/*
 * Keeps one category's sorted profile list (Recommended, Favorites or Likes) in step with a shared
 * ProfileRepository and rebroadcasts each change to its own listeners. Loads go out through
 * loadProfiles, which first reports an empty cached list on a first or reset load. Repository
 * results come back through repositoryListener, are filtered by category in updateProfiles and
 * sent as old/new snapshots by notifyProfiles. The load state runs Uninitialized, Initialize,
 * Initializing, Initialized, and a Recommended list that shrinks to half a page triggers another
 * load.
 */
package dk.telmemex.app.manager;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dk.telmemex.app.AppInfo;
import dk.telmemex.app.model.ProfileCategory;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.state.ProfileRepository;
import dk.telmemex.app.util.Cancelable;
import dk.telmemex.app.util.ExtrasHelper;
import dk.telmemex.app.util.ListUtils;
import dk.telmemex.app.util.ListenerRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProfileManager extends ListenerRegistry<ProfileManager.ProfileListener> {

    private final String tag;

    /**
     * Profiles requested per Recommended load: three rows of the browser grid, so a grid size of 4
     * gives 12.
     */
    private final int pageSize;

    /**
     * Half a page with integer division (12 gives 6, 9 gives 4); a changed Recommended list at or
     * below this size starts another load while more pages exist.
     */
    private final int refillThreshold;

    private final AppInfo settings;

    final ProfileCategory category;

    private final ProfileRepository repository;

    private boolean hasMore = false;

    private final List<RecommendedProfile> profiles = new ArrayList<>();

    /**
     * Rebuilt from scratch on every update; keying by id means a duplicate id keeps only the last
     * profile seen.
     */
    private final Map<String, RecommendedProfile> profilesByName = new HashMap<>();

    /**
     * Current load phase; it moves back only through a reset load (to Initialize) or clear (to
     * Uninitialized).
     */
    ProfileListener.LoadState state;

    /**
     * Gets results for any category from the shared repository: the state checks look at the
     * endpoint category in extras, while updateProfiles filters the profiles themselves.
     */
    private final ProfileRepository.ProfileListener repositoryListener = new ProfileRepository.ProfileListener() {

        @Override
        public void onProfilesLoaded(Map<String, RecommendedProfile> allProfiles, Set<RecommendedProfile> allProfileSet, Map<String, RecommendedProfile> changedProfiles, Set<RecommendedProfile> changedProfileSet, boolean hasMoreRecommended, boolean hasMoreFavorites, boolean hasMoreLikes, ProfileSource profileSource, @Nullable Bundle extras) {
            // Only a Backend result tagged with this manager's category ends Initializing; a
            // cached result or another category's load leaves it waiting.
            if (profileSource == ProfileSource.Backend && state == ProfileListener.LoadState.Initializing && ExtrasHelper.getEnum(extras, "ProfileRepository.argEndpointCategory") == category)
                state = ProfileListener.LoadState.Initialized;

            // reset is false here, so a shrunken Recommended list may trigger the refill at the
            // end of updateProfiles.
            updateProfiles(allProfiles, allProfileSet, changedProfiles, changedProfileSet, hasMoreRecommended, hasMoreFavorites, hasMoreLikes, false, profileSource, extras);
        }

        @Override
        public void onLoadError(ServiceCallback.ServiceErrorType errorType, @Nullable Bundle extras) {
            // An error for this category also ends Initializing, with no source check; the state
            // after this step is what the error event carries.
            if (state == ProfileListener.LoadState.Initializing && ExtrasHelper.getEnum(extras, "ProfileRepository.argEndpointCategory") == category)
                state = ProfileListener.LoadState.Initialized;

            ProfileListener.LoadState lastLoadState = state;

            dispatchEvent(ProfilesErrorCall.create(ProfileManager.this, errorType, lastLoadState, extras));
        }

        @Override
        public String toString() {
            return ProfileManager.this.toString() + "__" + super.toString();
        }
    };

    public ProfileManager(ProfileCategory category, AppInfo settings, ProfileRepository repository) {
        super("ProfileManager+" + category);

        // Only the three list categories are accepted; any other value fails at once with its name
        // as the message.
        switch (category) {
            case Recommended:
            case Favorites:
            case Likes:
                break;
            default:
                throw new IllegalArgumentException(category.name());
        }

        this.tag = "ProfileManager+" + category;
        this.pageSize = settings.getBrowserGridSize() * 3;
        this.refillThreshold = pageSize / 2;
        this.category = category;
        this.settings = settings;
        this.repository = repository;
        this.state = ProfileListener.LoadState.Uninitialized;
        this.repository.addListener(repositoryListener);
    }

    @Override
    public String toString() {
        return tag + ", profiles=" + profiles.size();
    }

    @Override
    public void clear() {
        // Runs under the list lock so no update or replay interleaves; afterwards the repository
        // no longer calls back and the next load starts from Initialize.
        synchronized (profiles) {
            super.clear();

            repository.removeListener(repositoryListener);

            profiles.clear();
            profilesByName.clear();

            state = ProfileListener.LoadState.Uninitialized;
        }
    }

    ProfileCategory getCategory() {
        return category;
    }

    @Override
    protected void onListenerAdded(ProfileListener listener, Handler handler, int mode) {
        // Holding the lock across registration and replay means no update can run between adding
        // the listener and taking its snapshot.
        synchronized (profiles) {
            super.onListenerAdded(listener, handler, mode);

            notifyProfiles(
                    listener,
                    category,
                    // Always use the current array of profiles for new listeners
                    profiles,
                    profiles,
                    hasMore,
                    // Replayed profiles are reported as coming from the cache
                    ProfileRepository.ProfileListener.ProfileSource.Cache,
                    // Always pass current load state to new listeners
                    state,
                    null
            );
        }
    }

    public Cancelable load() {
        return loadProfiles(
                false,
                false
        );
    }

    /**
     * Returns the repository's Cancelable. On a new manager the state is Uninitialized, so it
     * becomes Initialize, listeners get an empty Cache list, the state becomes Initializing and
     * control falls through to the load. Later calls go straight to the load. A reset repeats the
     * empty report and passes reset on, so that report cannot start a refill.
     */
    public Cancelable loadProfiles(boolean reset, boolean fresh) {
        synchronized (profiles) {
            Bundle extras = new Bundle();

            if (reset || state == ProfileListener.LoadState.Uninitialized)
                state = ProfileListener.LoadState.Initialize;

            switch (state) {
                case Initialize:
                    // Report an empty list from the cache before the actual load starts
                    updateProfiles(
                            Collections.emptyMap(),
                            Collections.emptySet(),
                            Collections.emptyMap(),
                            Collections.emptySet(),
                            false,
                            false,
                            false,
                            reset,
                            ProfileRepository.ProfileListener.ProfileSource.Cache,
                            extras
                    );

                    // No break follows: Initialize falls through into the load shared with
                    // Initializing and Initialized.
                    state = ProfileListener.LoadState.Initializing;
                case Initializing:
                case Initialized:

                    switch (category) {
                        case Recommended:
                            return repository.loadRecommended(
                                    pageSize,
                                    fresh,
                                    extras
                            );
                        case Favorites:
                            return repository.loadFavorites(
                                    fresh,
                                    extras
                            );
                        case Likes:
                            return repository.loadLikes(
                                    fresh,
                                    extras
                            );
                    }
            }

            // Every path returns from the inner switch, because the state was remapped above and
            // the constructor admits only these three categories.
            return null;
        }
    }

    final void updateProfiles(
            @NonNull Map<String, RecommendedProfile> allProfiles,
            @NonNull Set<RecommendedProfile> allProfileSet,
            @NonNull Map<String, RecommendedProfile> changedProfiles,
            @NonNull Set<RecommendedProfile> changedProfileSet,
            boolean hasMoreRecommended,
            boolean hasMoreFavorites,
            boolean hasMoreLikes,
            boolean reset,
            ProfileRepository.ProfileListener.ProfileSource profileSource,
            @Nullable Bundle extras
    ) {
        synchronized (profiles) {
            // Taken before clearing, so listeners get the real previous list and the change check
            // has something to compare against.
            List<RecommendedProfile> oldProfiles = new ArrayList<>(profiles);
            profilesByName.clear();

            fillByCategory(
                    allProfileSet,
                    category,
                    profilesByName
            );

            profiles.clear();
            // Map values come in no set order; the sort that follows gives the list its order.
            profiles.addAll(profilesByName.values());
            Collections.sort(profiles);

            // List.equals compares element by element in order, so a reordering alone counts as a
            // change.
            boolean hasChanges = !profiles.equals(oldProfiles);

            switch (category) {
                case Recommended:
                    if (hasChanges) {
                        if (!profiles.isEmpty()) {
                            // Move the item at the grid size boundary to the first position
                            // where old and new lists differ, taking over the old sort order
                            RecommendedProfile additionalUserLoaded = swapRecommendation(
                                    oldProfiles,
                                    profiles,
                                    settings.getBrowserGridSize()
                            );

                            if (additionalUserLoaded != null) {
                                repository.addProfile(additionalUserLoaded);
                            }
                        }

                        // Only update the hasMore cursor when the recommended list changed
                        hasMore = hasMoreRecommended;
                    }
                    break;
                case Favorites:
                    hasMore = hasMoreFavorites;
                    break;
                case Likes:
                    hasMore = hasMoreLikes;
                    break;
            }

            // Broadcast to all listeners with the state as it stands, e.g. Initialize during the
            // empty report from loadProfiles.
            notifyProfiles(
                    null,
                    category,
                    oldProfiles,
                    profiles,
                    hasMore,
                    profileSource,
                    state,
                    extras
            );

            // Example: grid size 4 gives threshold 6, so a changed list of 6 profiles with
            // hasMoreRecommended set starts a load; 7 profiles or a reset update do not. load
            // re-enters the held lock, which Java monitors allow.
            if (category == ProfileCategory.Recommended &&
                    hasChanges &&
                    !reset &&
                    profiles.size() <= refillThreshold &&
                    hasMoreRecommended) {
                load();
            }
        }
    }

    public int size() {
        synchronized (profiles) {
            return profiles.size();
        }
    }

    public boolean isEmpty() {
        synchronized (profiles) {
            return profiles.isEmpty();
        }
    }

    public RecommendedProfile getProfile(int index) throws IndexOutOfBoundsException {
        synchronized (profiles) {
            return profiles.get(index);
        }
    }

    /**
     * Copies both lists into unmodifiable lists so the event keeps this moment's contents as
     * profiles changes later. A null target broadcasts a ProfileListCall to every listener; a
     * non-null target gets only a ProfileListCallAlt through dispatchEventTo.
     */
    private void notifyProfiles(
            ProfileListener target,
            ProfileCategory category,
            List<RecommendedProfile> oldProfiles,
            List<RecommendedProfile> newProfiles,
            boolean hasMore,
            ProfileRepository.ProfileListener.ProfileSource profileSource,
            ProfileListener.LoadState loadState,
            Bundle extras) {

        List<RecommendedProfile> oldProfilesFinal = Collections.unmodifiableList(new ArrayList<>(oldProfiles));
        List<RecommendedProfile> newProfilesFinal = Collections.unmodifiableList(new ArrayList<>(newProfiles));

        Bundle extrasFinal = ExtrasHelper.copyOf(extras);

        if (target == null)
            dispatchEvent(ProfileListCall.create(
                    category,
                    oldProfilesFinal,
                    newProfilesFinal,
                    hasMore,
                    profileSource,
                    loadState,
                    extrasFinal));
        else
            dispatchEventTo(ProfileListCallAlt.create(
                    category,
                    oldProfilesFinal,
                    newProfilesFinal,
                    hasMore,
                    profileSource,
                    loadState,
                    extrasFinal), target);
    }

    /**
     * Adds each profile whose status category equals the given one, keyed by id. The map is not
     * cleared here, so the caller clears it first.
     */
    private static void fillByCategory(
            Collection<RecommendedProfile> profiles,
            ProfileCategory category,
            Map<String, RecommendedProfile> map
    ) {
        for (RecommendedProfile profile : profiles) {
            if (profile.getStatus().getCategory().equals(category))
                map.put(profile.getId(), profile);
        }
    }

    /**
     * Acts only when the new list has at least gridSize entries and differs from the old one.
     * Example: grid 4, new list [A,B,C,D,E], first difference at index 1: D is removed at index 3,
     * giving [A,B,C,E]. A copy D' takes the sort order of old entry 1 and is inserted there,
     * giving [A,D',B,C,E]. Returns D', or null when nothing moved.
     */
    private static RecommendedProfile swapRecommendation(
            List<RecommendedProfile> oldProfiles,
            List<RecommendedProfile> newProfiles,
            int gridSize
    ) {
        if (newProfiles.size() >= gridSize) {
            int diffTarget;

            if ((diffTarget = ListUtils.indexOfFirstDifference(oldProfiles, newProfiles)) != -1) {
                RecommendedProfile oldItem = oldProfiles.get(diffTarget);
                RecommendedProfile newTail = newProfiles.remove(gridSize - 1);
                RecommendedProfile additionalUserLoaded = newTail.toBuilder().setRecommendedSortOrder(oldItem.getRecommendedSortOrder()).build();

                newProfiles.add(diffTarget, additionalUserLoaded);

                return additionalUserLoaded;
            }
        }

        return null;
    }

    public interface ProfileListener {

        enum LoadState {
            Uninitialized,  // Load during this state will cause the data to reset
            Initialize,     // A load has been requested and the cached state is about to be reported
            Initializing,   // Profiles are loaded from cache but not from the server
            Initialized,    // Profiles are now fully initialized and do not need to be reset on load
        }

        /**
         * Both lists are unmodifiable copies; for a newly added listener they hold the same
         * current list and the source is Cache.
         */
        void onProfilesChanged(ProfileCategory category, List<RecommendedProfile> oldList, List<RecommendedProfile> newList, boolean hasAnotherPage, ProfileRepository.ProfileListener.ProfileSource profileSource, LoadState loadState, @Nullable Bundle extras);

        void onProfilesError(ServiceCallback.ServiceErrorType errorType, ProfileCategory category, LoadState loadState, @Nullable Bundle extras);

    }

    public static class ProfileListenerAdapter implements ProfileListener {

        @Override
        public void onProfilesChanged(ProfileCategory category, List<RecommendedProfile> oldList, List<RecommendedProfile> newList, boolean hasAnotherPage, ProfileRepository.ProfileListener.ProfileSource profileSource, LoadState loadState, @Nullable Bundle extras) {

        }

        @Override
        public void onProfilesError(ServiceCallback.ServiceErrorType errorType, ProfileCategory category, LoadState loadState, @Nullable Bundle extras) {

        }

    }

}
