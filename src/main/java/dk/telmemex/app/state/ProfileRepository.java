/*
 * Keeps an in-memory map of profiles keyed by user id, fills it from three paged list endpoints
 * and single-user fetches, and pushes status changes to the relations service. Loads, local edits
 * and confirmed relation changes all funnel into applyProfiles, which merges the incoming profiles
 * into the map and dispatches one ProfilesLoadedAction snapshot; failures become per-endpoint
 * error events carrying the caller's Bundle. The map doubles as the lock for the shared state,
 * including the paging tokens, the sort counter and the pending-call fields. Each list endpoint
 * allows one pending request at a time, and an override first drops that category's profiles and
 * paging state.
 */
package dk.telmemex.app.state;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import dk.telmemex.app.AppSession;
import dk.telmemex.app.model.ProfileCategory;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.network.rest.UserListsService;
import dk.telmemex.app.network.rest.UserRelationsService;
import dk.telmemex.app.network.rest.UserRelationsService.BlockRequest;
import dk.telmemex.app.network.rest.UserRelationsService.BlockRequest.BlockReason;
import dk.telmemex.app.network.rest.UserRelationsService.UpdateRelationRequest;
import dk.telmemex.app.network.rest.UsersService;
import dk.telmemex.app.network.rest.callback.CancellableCall;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.Cancelables;
import dk.telmemex.app.util.ExtrasHelper;
import dk.telmemex.app.util.ListenerRegistry;
import dk.telmemex.app.util.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

/**
 * Repository for user profiles.
 * Source of profile as well as call arguments are passed to the listener,
 * so the listener can decide to only handle specific situations.
 */
public class ProfileRepository extends ListenerRegistry<ProfileRepository.ProfileListener> {
    // ################################################################################################################
    // Constants
    // ################################################################################################################
    protected final static String argEndpointCategory = "ProfileRepository.argEndpointCategory";


    // ################################################################################################################
    // Types
    // ################################################################################################################
    public interface ProfileListener {
        /**
         * Tells listeners where an update came from. List pages, single-user loads and confirmed
         * relation changes use Backend. addProfile(profile) and updateOnline use Cache.
         */
        enum ProfileSource {
            Cache,
            Backend,
            User,
            WebSocket
        }

        /**
         * Updates for loaded profiles are sent with the full repository copy as well as the changed profiles.
         *
         * @param profiles - ALL profiles
         * @param changedProfiles - only changed profiles
         */
        void onProfilesLoaded(Map<String, RecommendedProfile> profiles,
                              Set<RecommendedProfile> profileSet,
                              Map<String, RecommendedProfile> changedProfiles,
                              Set<RecommendedProfile> changedProfileSet,
                              boolean hasMoreRecommended,
                              boolean hasMoreFavorites,
                              boolean hasMoreLikes,
                              ProfileSource source,
                              @Nullable Bundle args);

        /**
         * Called with the caller's Bundle uncopied, for failed list, user, block and relation
         * requests; only list failures have argEndpointCategory written into it.
         */
        void onLoadError(ServiceCallback.ServiceErrorType error, @Nullable Bundle args);
    }

    /**
     * ProfileRepository.ProfileListener implementation which ignores all events.
     */
    public static class NoOpProfileListener implements ProfileListener {
        /**
         * Both methods have empty bodies, so a subclass overrides only the callback it needs.
         */
        @Override public void onProfilesLoaded(Map<String, RecommendedProfile> profiles,
                                               Set<RecommendedProfile> profileSet,
                                               Map<String, RecommendedProfile> changedProfiles,
                                               Set<RecommendedProfile> changedProfileSet,
                                               boolean hasMoreRecommended,
                                               boolean hasMoreFavorites,
                                               boolean hasMoreLikes,
                                               ProfileSource source,
                                               @Nullable Bundle args) {
        }

        @Override public void onLoadError(ServiceCallback.ServiceErrorType error, @Nullable Bundle args) {
        }
    }


    // ################################################################################################################
    // Private members
    // ################################################################################################################
    private final AppSession context;
    private final dk.telmemex.app.network.rest.caller.ServiceCaller callHandler;
    private final UsersService usersService;
    private final UserListsService userListsService;
    private final UserRelationsService userRelationsService;

    /**
     * synchronized Map of all currently stored profiles.
     */
    final Map<String, RecommendedProfile> profiles = new HashMap<>();


    // ##################################################
    // Recommended
    // ##################################################
    /**
     * Flag which indicates whether more recommended profiles may be loaded.
     */
    boolean hasMoreRecommended;

    /**
     * Running sort order assigned to newly added profiles.
     */
    private int recommendedIndex = 0;

    /**
     * Current calls scheduled on behalf of this repository.
     */
    CancellableCall<UserListsService.ProfilesPage> recommendedCall;

    // ##################################################
    // Likes
    // ##################################################
    /**
     * Continuation token for favorites list.
     * An empty token means there are no more profiles to load.
     */
    String favoritesToken = null;

    /**
     * Continuation token for matching (likes) list.
     * An empty token means there are no more profiles to load.
     */
    String likesToken = null;

    /**
     * Current calls scheduled on behalf of this repository.
     */
    CancellableCall<UserListsService.ProfilesPage> favoritesCall;
    /**
     * Like favoritesCall, non-null only while a likes request is pending; loadLikes sets it and
     * both of its callbacks reset it to null.
     */
    CancellableCall<UserListsService.ProfilesPage> likesCall;


    // ##################################################
    // Recent updates - gets cleared every cycle
    // ##################################################
    private final Map<String, RecommendedProfile> changedProfiles = new HashMap<>();


    // ################################################################################################################
    // Lifecycle
    // ################################################################################################################
    public ProfileRepository(AppSession context,
                             dk.telmemex.app.network.rest.caller.ServiceCaller callHandler,
                             UsersService usersService,
                             UserListsService userListsService,
                             UserRelationsService userRelationsService) {
        super("ProfileRepository");
        // context is handed only to the list callbacks' ServiceCallback constructor; the
        // single-user, block and relation callbacks use the no-argument one.
        this.context = context;
        this.callHandler = callHandler;
        this.usersService = usersService;
        this.userListsService = userListsService;
        this.userRelationsService = userRelationsService;
    }


    // ################################################################################################################
    // Type overrides
    // ################################################################################################################
    @Override public String toString() {
        return super.toString() + ", profiles=" + profiles;
    }


    // ################################################################################################################
    // Private
    // ################################################################################################################
    private void resetCategory(ProfileCategory category) {
        // Runs the removal and the reset in one locked section, so no other thread sees the
        // category emptied while its old token or index is still set. Only Recommended, Favorites
        // and Likes are accepted; any other ProfileCategory throws IllegalStateException.
        synchronized (profiles) {
            removeCategory(category);

            switch (category) {
                case Recommended:
                    // applyProfiles draws from this counter for every newly stored profile,
                    // whatever its category, so this restarts numbering for all of them.
                    recommendedIndex = 0;
                    break;
                case Favorites:
                    // null, unlike the empty string, lets the next non-override load go ahead
                    // instead of being refused.
                    favoritesToken = null;
                    break;
                case Likes:
                    likesToken = null;
                    break;
                default:
                    throw new IllegalStateException("Unexpected cat: " + category);
            }
        }
    }

    // ##################################################
    // Category persistence and deletion
    // ##################################################
    /**
     * Removes all profiles of a specific category.
     *
     * @param category - category to remove profiles from
     */
    private void removeCategory(ProfileCategory category) {
        // Removes through the iterator, since removing from the map inside a for-each loop would
        // throw ConcurrentModificationException. A profile's category is read from its current
        // status, and no listener event is sent here; listeners see the removal only in the next
        // snapshot.
        synchronized (profiles) {
            Iterator<Map.Entry<String, RecommendedProfile>> itr = profiles.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, RecommendedProfile> entry = itr.next();
                if (entry.getValue().getStatus().getCategory().equals(category)) {
                    itr.remove();
                }
            }
        }
    }


    // ################################################################################################################
    // Public methods
    // ################################################################################################################
    // ##################################################
    // Lists
    // ##################################################
    public CancellableCall<UserListsService.ProfilesPage> loadRecommended(int page, boolean override, @Nullable final Bundle args) {
        synchronized (profiles) {
            // While the previous recommended call is unfinished per Cancelables.isFinished, that
            // same call is returned and nothing else happens: no reset, no request, and the new
            // args are not used.
            if (!Cancelables.isFinished(recommendedCall)) return recommendedCall;

            // Reset category (if override requested)
            if (override) {
                // Drops stored profiles of this category and restarts the sort counter before the
                // request, so profiles newly stored from this page are numbered from 0 again.
                resetCategory(ProfileCategory.Recommended);
            }

            // Store which endpoint we've called
            ExtrasHelper.putSerializable(args, argEndpointCategory, ProfileCategory.Recommended);

            // Execute call
            Call<UserListsService.ProfilesPage> call = userListsService.getRecommendations(page);
            // The callbacks take the profiles lock themselves, so a callback on another thread
            // waits until recommendedCall below is assigned and its reset to null comes after.
            callHandler.enqueue(call, new ServiceCallback<UserListsService.ProfilesPage>(context) {
                @Override public void onSuccess(UserListsService.ProfilesPage result) {
                    synchronized (profiles) {
                        // A full page means more profiles may follow
                        hasMoreRecommended = (result.profiles.size() == page);
                        // Runs after the flag is set so the dispatched snapshot already reports
                        // it.
                        applyLoaded(result.profiles, ProfileListener.ProfileSource.Backend, args);
                        recommendedCall = null;
                    }
                }

                @Override public void onError(ServiceErrorType error, int code, Throwable cause) {
                    synchronized (profiles) {
                        // On failure hasMoreRecommended and the stored profiles are left as they
                        // were; only the error event goes out.
                        dispatchEvent(RecommendedErrorAction.create(error, args));
                        recommendedCall = null;
                    }
                }
            });

            // Wraps the Call just enqueued so the caller can cancel it; later callers get this
            // same wrapper until a callback clears the field.
            recommendedCall = new CancellableCall<>(call);
            return recommendedCall;
        }
    }

    /**
     * A null favoritesToken, as at start or after a reset, passes the check and is sent as is to
     * getFavorites; only the empty string makes a non-override call return without a request.
     */
    public CancellableCall<UserListsService.ProfilesPage> loadFavorites(boolean override, @Nullable final Bundle args) {
        synchronized (profiles) {
            if (!Cancelables.isFinished(favoritesCall)) return favoritesCall;

            // Verify continuation token
            if (override) {
                resetCategory(ProfileCategory.Favorites);
            } else if ("".equals(favoritesToken)) {
                // The NullCall is a fresh object, is not stored in favoritesCall, and no event is
                // dispatched for it.
                return new CancellableCall.NullCall<>();
            }

            // Store which endpoint we've called
            ExtrasHelper.putSerializable(args, argEndpointCategory, ProfileCategory.Favorites);

            // Execute call
            Call<UserListsService.ProfilesPage> call = userListsService.getFavorites(favoritesToken);
            callHandler.enqueue(call, new ServiceCallback<UserListsService.ProfilesPage>(context) {
                @Override public void onSuccess(UserListsService.ProfilesPage result) {
                    synchronized (profiles) {
                        // Stored before applyLoaded so the hasMoreFavorites flag in the event already
                        // reflects this page. An empty token here ends paging.
                        favoritesToken = result.continuationToken;
                        applyLoaded(result.profiles, ProfileListener.ProfileSource.Backend, args);
                        favoritesCall = null;
                    }
                }

                @Override public void onError(ServiceErrorType error, int code, Throwable cause) {
                    synchronized (profiles) {
                        // favoritesToken is kept, so the next loadFavorites requests the same page
                        // again.
                        dispatchEvent(FavoritesErrorAction.create(error, args));
                        favoritesCall = null;
                    }
                }
            });

            favoritesCall = new CancellableCall<>(call);
            return favoritesCall;
        }
    }

    /**
     * Mirrors loadFavorites with likesToken, likesCall and getMatching: a pending call is returned
     * as is, override resets the Likes category, and an empty token refuses a non-override load.
     */
    public CancellableCall<UserListsService.ProfilesPage> loadLikes(boolean override, @Nullable final Bundle args) {
        synchronized (profiles) {
            if (!Cancelables.isFinished(likesCall)) return likesCall;

            // Verify continuation token
            if (override) {
                resetCategory(ProfileCategory.Likes);
            } else if ("".equals(likesToken)) {
                // Returned without touching likesCall or dispatching anything.
                return new CancellableCall.NullCall<>();
            }

            // Store which endpoint we've called
            ExtrasHelper.putSerializable(args, argEndpointCategory, ProfileCategory.Likes);

            // Execute call
            Call<UserListsService.ProfilesPage> call = userListsService.getMatching(likesToken);
            callHandler.enqueue(call, new ServiceCallback<UserListsService.ProfilesPage>(context) {
                @Override public void onSuccess(UserListsService.ProfilesPage result) {
                    synchronized (profiles) {
                        // Stored before applyLoaded so the hasMoreLikes flag in the event matches
                        // this page.
                        likesToken = result.continuationToken;
                        applyLoaded(result.profiles, ProfileListener.ProfileSource.Backend, args);
                        likesCall = null;
                    }
                }

                @Override public void onError(ServiceErrorType error, int code, Throwable cause) {
                    synchronized (profiles) {
                        // likesToken stays unchanged, so the next loadLikes repeats the failed
                        // page.
                        dispatchEvent(LikesErrorAction.create(error, args));
                        likesCall = null;
                    }
                }
            });

            likesCall = new CancellableCall<>(call);
            return likesCall;
        }
    }

    public CancellableCall<RecommendedProfile> loadUser(@NonNull final String userId) {
        // Passes null as args, so nothing identifies the request to listeners.
        return loadUser(userId, null);
    }

    /**
     * Unlike the list loads, these requests are neither tracked nor deduplicated: each call sends
     * a request and returns a new wrapper, and no argEndpointCategory is written into args.
     */
    public CancellableCall<RecommendedProfile> loadUser(@NonNull final String userId, @Nullable final Bundle args) {
        Call<RecommendedProfile> call = usersService.getUser(userId);
        callHandler.enqueue(call, new ServiceCallback<RecommendedProfile>() {
            @Override public void onSuccess(RecommendedProfile result) {
                synchronized (profiles) {
                    // Goes through the same merge as list pages with source Backend, so a fetched
                    // profile not yet stored gets the next value of recommendedIndex.
                    addProfileFrom(result, ProfileListener.ProfileSource.Backend, args);
                }
            }

            @Override public void onError(ServiceErrorType error, int code, Throwable cause) {
                // Dispatched without taking the profiles lock, unlike the list error paths.
                dispatchEvent(UserErrorAction.create(error, args));
            }
        });

        return new CancellableCall<>(call);
    }

    // ##################################################
    // Retrieve user
    // ##################################################
    @Nullable public RecommendedProfile getProfile(@Nullable String userId) {
        // Scans every entry rather than doing a keyed lookup, so the time grows with the map; keys
        // are unique, so at most one entry matches and the result is that profile or null. A null
        // or empty userId returns null without scanning.
        RecommendedProfile result = null;
        synchronized (profiles) {
            if (!TextUtils.isEmpty(userId)) {
                for (Map.Entry<String, RecommendedProfile> entry : profiles.entrySet()) {
                    result = entry.getKey().equals(userId) ? entry.getValue() : result;
                }
            }
            return result;
        }
    }

    /**
     * Uses the single-argument addProfile, which skips applyRelations, so toggling online state
     * never sends a block or relation request.
     */
    public void updateOnline(@Nullable String userId, boolean isOnline) {
        RecommendedProfile profile = getProfile(userId);
        // Unknown users are skipped. The updated copy is stored with source Cache and goes through
        // the normal merge.
        if (profile != null) {
            addProfile(profile.toBuilder().setOnline(isOnline).build());
        }
    }


    // ##################################################
    // Single user updates
    // ##################################################
    public void addProfile(RecommendedProfile profile, ProfileListener.ProfileSource source) {
        // Delegates with a null blockReason, so if the profile is already stored with another
        // status and arrives as Blocked, applyRelations throws NullPointerException;
        // addProfileWithReason is the overload for blocks.
        addProfiles(Collections.singletonList(profile), /*blockReason=*/null, source);
    }

    public void addProfileWithReason(RecommendedProfile profile, BlockReason blockReason, ProfileListener.ProfileSource source) {
        addProfiles(Collections.singletonList(profile), blockReason, source);
    }

    public void addProfiles(Collection<RecommendedProfile> profileList, BlockReason blockReason, ProfileListener.ProfileSource source) {
        addProfilesWithBundle(profileList, blockReason, source, null);
    }

    /**
     * applyRelations must run first because it compares against the stored profiles; after
     * applyLoaded every status would already match and no request would be sent. The new status is
     * therefore stored and dispatched at once with the given source, and a second snapshot with
     * source Backend follows when the server confirms.
     */
    public void addProfilesWithBundle(Collection<RecommendedProfile> profileList, BlockReason blockReason, ProfileListener.ProfileSource source, @Nullable Bundle args) {
        synchronized (profiles) {
            applyRelations(profileList, blockReason, args);
            applyLoaded(profileList, source, args);
        }
    }


    // ##################################################
    // Getting/updating users cached locally
    // ##################################################
    public void addProfile(RecommendedProfile profile) {
        // Local edit path: merges without applyRelations and tags the snapshot Cache.
        addProfileFrom(profile, ProfileListener.ProfileSource.Cache, null);
    }

    public void addProfileFrom(RecommendedProfile profile, ProfileListener.ProfileSource source) {
        addProfileFrom(profile, source, null);
    }

    /**
     * Single-profile merge with no relation requests; the server callbacks also use it to store
     * confirmed results.
     */
    public void addProfileFrom(RecommendedProfile profile, ProfileListener.ProfileSource source, @Nullable Bundle args) {
        applyLoaded(Collections.singletonList(profile), source, args);
    }


    // ##################################################
    // List updates
    // ##################################################
    private void applyLoaded(final Collection<RecommendedProfile> loaded, ProfileListener.ProfileSource source, @Nullable Bundle args) {
        // Takes the same lock as applyProfiles; Java monitors are reentrant, so calling it while
        // already holding the lock is fine.
        synchronized (this.profiles) {
            applyProfiles(loaded, source, args);
        }
    }


    // ##################################################
    // Core
    // ##################################################
    private void applyProfiles(final Collection<RecommendedProfile> profiles, ProfileListener.ProfileSource source, @Nullable Bundle args) {
        // Merges each incoming profile into the map, records what actually changed, then
        // dispatches exactly one ProfilesLoadedAction, even when nothing changed or the collection
        // is empty. changedProfiles is a shared field cleared at entry and exit, so it only means
        // something inside this locked section.
        synchronized (this.profiles) {
            // Add to collections for later review
            changedProfiles.clear();

            // Update profiles
            for (final RecommendedProfile loaded : profiles) {
                // Starts as the incoming profile; each branch below keeps it, replaces it with a
                // patched copy, or sets it to null when nothing changed.
                RecommendedProfile overridingProfile = loaded;
                final RecommendedProfile existing = this.profiles.get(loaded.getId());
                // Profiles not stored yet take the next value of recommendedIndex, replacing any
                // sort order they arrived with. Example: with recommendedIndex at 5, two new
                // profiles in one page get 5 and 6 and the counter ends at 7.
                if (existing == null) {
                    // No match found, add & sort
                    RecommendedProfile updated = loaded.toBuilder()
                            .setRecommendedSortOrder(recommendedIndex++)
                            .build();
                    overridingProfile = updated;
                } else if (!existing.equals(loaded)) {
                    // Match found, but different
                    // Fix sort payload if different
                    if (!loaded.hasRecommendedSortOrder()) {
                        // Preserve existing status if the loaded one is None
                        final RecommendedProfile.ProfileStatus newProfileStatus;
                        final Date newProfileStatusModifiedDate;
                        // A loaded status of None never overwrites a known one: stored Blocked
                        // plus loaded None keeps Blocked and its modified date. Otherwise the
                        // loaded status and date win, None over None included.
                        if (loaded.getStatus() == RecommendedProfile.ProfileStatus.None
                                && existing.getStatus() != RecommendedProfile.ProfileStatus.None) {
                            // Preserve existing
                            newProfileStatus = existing.getStatus();
                            newProfileStatusModifiedDate = existing.getStatusModifiedDate();
                        } else {
                            // Use new
                            newProfileStatus = loaded.getStatus();
                            newProfileStatusModifiedDate = loaded.getStatusModifiedDate();
                        }

                        // Keeps the stored sort order. When the loaded profile carries its own
                        // sort order none of this runs and it is stored exactly as received.
                        overridingProfile = loaded.toBuilder()
                                .setRecommendedSortOrder(existing.getRecommendedSortOrder())
                                .setStatus(newProfileStatus, false)
                                .setStatusModifiedDate(newProfileStatusModifiedDate)
                                .build();
                    }
                } else if (existing.getRecommendedSortOrder() != loaded.getRecommendedSortOrder()) {
                    // Same but different sort
                    if (!loaded.hasRecommendedSortOrder()) {
                        // equals reported a match yet the sort orders differ, so equals does not
                        // compare them. A loaded profile without a sort order gets the stored one,
                        // one with its own order replaces it; either way the profile is stored
                        // again and reported as changed.
                        overridingProfile = loaded.toBuilder()
                                .setRecommendedSortOrder(existing.getRecommendedSortOrder())
                                .build();
                    }
                } else {
                    // Unchanged
                    overridingProfile = null;
                } // end if-chain

                // Only new or differing profiles are written and reported; unchanged ones stay out
                // of changedProfiles.
                if (overridingProfile != null) {
                    this.profiles.put(overridingProfile.getId(), overridingProfile);
                    changedProfiles.put(overridingProfile.getId(), overridingProfile);
                }
            } // end for loaded

            // Copy to avoid external modification
            final Map<String, RecommendedProfile> profileMap = Collections.unmodifiableMap(new HashMap<>(this.profiles));
            // Listeners get copies, so later merges do not alter a snapshot they hold; this set
            // and the map above contain the same profiles.
            final Set<RecommendedProfile> profileSet = Collections.unmodifiableSet(new HashSet<>(this.profiles.values()));

            // changedProfiles is cleared after dispatch, so listeners must use these copies rather
            // than the field.
            final Map<String, RecommendedProfile> allChangedProfiles = Collections.unmodifiableMap(new HashMap<>(changedProfiles));
            final Set<RecommendedProfile> allChangedProfileSet = Collections.unmodifiableSet(new HashSet<>(allChangedProfiles.values()));

            // The Bundle is copied for this event, unlike the error events, which get the caller's
            // Bundle itself.
            final Bundle argsCopy = ExtrasHelper.copyOf(args);
            // The favorites and likes flags are computed from the tokens at this moment, so they
            // reflect a token the list callbacks stored just before calling in.
            dispatchEvent(ProfilesLoadedAction.create(
                    profileMap, profileSet,
                    allChangedProfiles,
                    allChangedProfileSet,
                    hasMoreRecommended,
                    !StringUtils.equalsNullSafe(favoritesToken, ""),
                    !StringUtils.equalsNullSafe(likesToken, ""),
                    source, argsCopy));

            // Cleanup
            changedProfiles.clear();
        }
    }

    /**
     * Sends a server request only for profiles already stored whose status differs from the stored
     * one; new profiles and unchanged statuses cause none. Blocked goes to blockProfile and needs
     * a non-null blockReason, every other status to updateRelation. The NullPointerException
     * leaves requests already enqueued for earlier profiles in place and, thrown out of
     * addProfilesWithBundle, skips applyLoaded, so nothing from that batch is stored.
     */
    private void applyRelations(final Collection<RecommendedProfile> profiles, BlockReason blockReason, @Nullable Bundle args) {
        synchronized (this.profiles) {
            // Update relations
            for (final RecommendedProfile newProfile : profiles) {
                final String userId = newProfile.getId();
                final RecommendedProfile existingProfile = this.profiles.get(userId);
                if (existingProfile != null) {
                    final RecommendedProfile.ProfileStatus newStatus = newProfile.getStatus();
                    if (!existingProfile.getStatus().equals(newStatus)) {
                        // Example: stored None and incoming Blocked go to blockProfile; stored
                        // Blocked and incoming None go to updateRelation.
                        switch (newStatus) {
                            case Blocked:
                                if (blockReason == null) {
                                    throw new NullPointerException("blockReason");
                                }
                                blockProfile(newProfile, blockReason, args);
                                break;
                            default:
                                updateRelation(newProfile, args);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The block endpoint returns no body, so on success the profile that was sent is merged again
     * with source Backend; it carries no new server data, only the Backend source.
     */
    private void blockProfile(final RecommendedProfile profile, BlockReason blockReason, @Nullable final Bundle args) {
        Call<Void> call = userRelationsService.blockUser(profile.getId(), new BlockRequest(blockReason));
        callHandler.enqueue(call, new ServiceCallback<Void>() {
            @Override public void onSuccess(Void result) {
                addProfileFrom(profile, ProfileListener.ProfileSource.Backend, args);
            }
            @Override public void onError(ServiceErrorType error, int code, Throwable cause) {
                dispatchEvent(BlockErrorAction.create(error, args));
            }
        });
    }

    /**
     * Unlike blockProfile, the profile the server returns is merged, so its values replace the
     * locally applied ones.
     */
    private void updateRelation(final RecommendedProfile profile, @Nullable final Bundle args) {
        Call<RecommendedProfile> call = userRelationsService.updateRelation(profile.getId(), new UpdateRelationRequest(profile.getStatus()));
        callHandler.enqueue(call, new ServiceCallback<RecommendedProfile>() {
            @Override public void onSuccess(RecommendedProfile result) {
                addProfileFrom(result, ProfileListener.ProfileSource.Backend, args);
            }
            @Override public void onError(ServiceErrorType error, int code, Throwable cause) {
                // The status stored earlier by addProfilesWithBundle stays in the map; only the
                // error event is sent.
                dispatchEvent(RelationErrorAction.create(error, args));
            }
        });
    }
}
