/*
 * Caches the current user's profile visits in a map keyed by the visited profile's id and pushes
 * every change to registered ProfileVisitsListeners as VisitsLoaded events. fetchVisits starts a
 * server request, and VisitsCallback then replaces the map and publishes it. addVisit inserts a
 * single visit. A listener on ProfileRepository keeps cached profiles up to date and drops visits
 * whose profile became blocked or removed. The map also serves as the lock for every read and
 * write, including those in VisitsCallback.
 */
package dk.telmemex.app.state;

import android.os.Bundle;
import android.support.annotation.Nullable;

import dk.telmemex.app.AppSession;
import dk.telmemex.app.model.ProfileVisit;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.network.rest.UserVisitsService;
import dk.telmemex.app.network.rest.caller.ServiceCaller;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.ListenerRegistry;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

public class ProfileVisitsRepository extends ListenerRegistry<ProfileVisitsRepository.ProfileVisitsListener> {

    /**
     * Package-private so VisitsCallback can fill it. Any code that touches it must synchronize on
     * this map.
     */
    final Map<String, ProfileVisit> visitsByUserId = new HashMap<>();
    private final UserVisitsService visitsService;
    private final ServiceCaller requestExecutor;
    private final ProfileRepository profileRepository;

    /**
     * Kept as fields so clear() can unregister the same listener instance that the constructor
     * registered.
     */
    private final ProfileRepository.ProfileListener profileListener;
    private final ServiceCallback<Collection<ProfileVisit>> visitsCallback;

    public ProfileVisitsRepository(AppSession appSession,
                                   ServiceCaller requestExecutor,
                                   UserVisitsService visitsService,
                                   ProfileRepository profileRepository) {
        super("ProfileVisitsRepository");
        this.visitsService = visitsService;
        this.requestExecutor = requestExecutor;
        this.profileRepository = profileRepository;

        // Keeps the cached visits in sync with updated or removed profiles
        this.profileListener = new ProfileRepository.NoOpProfileListener() {
            @Override
            public void onProfilesLoaded(Map<String, RecommendedProfile> loadedProfiles,
                                         Set<RecommendedProfile> loadedProfileSet,
                                         Map<String, RecommendedProfile> updatedProfiles,
                                         Set<RecommendedProfile> updatedProfileSet,
                                         boolean hasMoreRecommended,
                                         boolean hasMoreFavorites,
                                         boolean hasMoreLikes,
                                         ProfileRepository.ProfileListener.ProfileSource profileSource,
                                         @Nullable Bundle args) {
                synchronized (visitsByUserId) {
                    Set<String> currentVisits = visitsByUserId.keySet();
                    Set<String> changedVisits = new HashSet<>(updatedProfiles.keySet());
                    // Keeps only the updated ids that already have a cached visit. For example, if
                    // updates arrive for {a, b} and visits exist for {b, c}, only b is processed.
                    changedVisits.retainAll(currentVisits);

                    if (!changedVisits.isEmpty()) {
                        boolean dataChanged = false;
                        boolean visitsRemoved = false;
                        for (String id : changedVisits) {
                            RecommendedProfile updatedProfile = updatedProfiles.get(id);
                            // A removed or blocked profile drops its visit rather than keeping a
                            // stale entry.
                            if (updatedProfile.getStatus().isBlockedOrRemoved()) {
                                visitsByUserId.remove(id);
                                visitsRemoved = true;
                            } else {
                                ProfileVisit visit = visitsByUserId.get(id);
                                // Replaces the profile only when it differs, so a reload with
                                // identical data publishes nothing.
                                if (!visit.profile.equals(updatedProfile)) {
                                    visit.profile = updatedProfile;
                                    dataChanged = true;
                                }
                            }
                        }
                        // When profiles are only removed, the list is still published but with
                        // dataChanged false.
                        if (dataChanged || visitsRemoved) {
                            publishVisits(dataChanged);
                        }
                    }
                }
            }

            @Override
            public String toString() {
                return ProfileVisitsRepository.this.toString() + "__"
                        + super.toString();
            }
        };
        profileRepository.addListener(profileListener);

        this.visitsCallback = new VisitsCallback(this, appSession);
    }

    /**
     * Empties the cache and unregisters from ProfileRepository. Without the unregistering, the
     * profile repository would keep calling this instance after shutdown.
     */
    @Override
    public void clear() {
        super.clear();
        visitsByUserId.clear();
        profileRepository.removeListener(profileListener);
    }

    /**
     * Publishes the current cache at once, which is empty when clearBeforeLoad is true, then
     * starts the request. The result arrives later through visitsCallback. The returned call lets
     * the caller cancel it.
     */
    public Call<Collection<ProfileVisit>> fetchVisits(boolean clearBeforeLoad) {
        synchronized (visitsByUserId) {
            if (clearBeforeLoad) visitsByUserId.clear();
            publishVisits(true);
        }
        Call<Collection<ProfileVisit>> call = this.visitsService.getVisits();
        requestExecutor.enqueue(call, this.visitsCallback);
        return call;
    }

    /**
     * A visit to a profile already in the cache replaces the older entry, because entries are
     * keyed by profile id.
     */
    public void addVisit(ProfileVisit newVisit) {
        synchronized (visitsByUserId) {
            visitsByUserId.put(newVisit.profile.getId(), newVisit);
            publishVisits(true);
        }
    }

    /**
     * Sends a read-only view of the live map values, not a copy. Callers hold the map lock, but
     * listeners keep a view that reflects later changes to the map.
     */
    void publishVisits(boolean dataChanged) {
        dispatchEvent(VisitsLoaded.create(Collections.unmodifiableCollection(visitsByUserId.values()), dataChanged));
    }

    public interface ProfileVisitsListener {
        void onVisitsLoaded(Collection<ProfileVisit> visits, boolean dataChanged);

        void onVisitsError(ServiceCallback.ServiceErrorType serviceErrorType);
    }
}
