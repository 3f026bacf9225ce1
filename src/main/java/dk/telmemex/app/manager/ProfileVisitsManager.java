/*
 * Holds up to five sorted profile visits from ProfileVisitsRepository and tells listeners of each
 * change as a DiffUtil result plus a list snapshot. It also tracks whether the visits differ from
 * the last acknowledged set, by comparing the list's hash with one kept in AppPreferences:
 * acknowledge stores the hash and hasChanges re-evaluates it. Fetches start from loadVisits or an
 * empty getVisits, and results come back through visitsListener.
 */
package dk.telmemex.app.manager;

import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import dk.telmemex.app.AppPreferences;
import dk.telmemex.app.model.ProfileVisit;
import dk.telmemex.app.network.rest.callback.CancellableCall;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.state.ProfileRepository;
import dk.telmemex.app.state.ProfileVisitsRepository;
import dk.telmemex.app.util.CachedResult;
import dk.telmemex.app.util.Cancelable;
import dk.telmemex.app.util.ListenerRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

public class ProfileVisitsManager extends ListenerRegistry<ProfileVisitsManager.ProfileVisitsListener> {

    private final AppPreferences visitsCache;

    private final ProfileVisitsRepository visitsRepository;

    /**
     * Sorted visits, at most five after each update; also serves as the lock.
     */
    final List<ProfileVisit> profiles = new ArrayList<>();

    ProfileVisitsListener.VisitsState visitsState = ProfileVisitsListener.VisitsState.Undecided;

    private final ProfileVisitsRepository.ProfileVisitsListener visitsListener = new ProfileVisitsRepository.ProfileVisitsListener() {

        // An empty batch is ignored entirely. Otherwise hasChanges runs before insert is checked,
        // so the state is always re-evaluated but broadcast only when insert is set and the state
        // moved.
        @Override
        public void onVisitsLoaded(Collection<ProfileVisit> visits, boolean insert) {
            synchronized (profiles) {
                if (!visits.isEmpty()) {
                    updateVisits(visits, false);
                    if (hasChanges() && insert)
                        dispatchVisitsState(visitsState);
                }
            }
        }

        @Override
        public void onVisitsError(ServiceCallback.ServiceErrorType errorType) {
            dispatchEvent(VisitsErrorCall.create(errorType));
        }

        @Override
        public String toString() {
            return ProfileVisitsManager.this.toString() + "__" + super.toString();
        }
    };

    public ProfileVisitsManager(AppPreferences visitsCache, ProfileVisitsRepository visitsRepository, ProfileRepository profileRepository) {
        super("ProfileVisitsManager");

        this.visitsCache = visitsCache;
        this.visitsRepository = visitsRepository;
        this.visitsRepository.addListener(visitsListener);
    }

    @Override
    public void clear() {
        // visitsState and the stored hash are left as they are.
        super.clear();

        visitsRepository.removeListener(visitsListener);
        profiles.clear();
    }

    /**
     * From Undecided or Updated it stores the current hash and sets Acknowledged; when already
     * Acknowledged nothing is written. No event is sent for this change.
     */
    public void acknowledge() {
        synchronized (profiles) {
            switch (visitsState) {
                case Undecided:
                case Updated:
                    visitsCache.setLatestProfileVisitsHash(profiles.hashCode());
                    visitsState = ProfileVisitsListener.VisitsState.Acknowledged;
                    break;
            }
        }
    }

    /**
     * Writes visitsState, not just reads it. Example: state Undecided with matching hashes gives
     * Acknowledged and true; a second call right after gives Acknowledged and false.
     */
    final boolean hasChanges() {
        synchronized (profiles) {
            ProfileVisitsListener.VisitsState lastState = visitsState;
            int cachedHashCode = visitsCache.getLatestProfileVisitsHash();
            int currentHashCode = profiles.hashCode();

            if (currentHashCode != cachedHashCode)
                visitsState = ProfileVisitsListener.VisitsState.Updated;
            else
                visitsState = ProfileVisitsListener.VisitsState.Acknowledged;

            // Report whether the visit state has changed
            return visitsState != lastState;
        }
    }

    private void updateVisits(Collection<ProfileVisit> visits, boolean reset) {
        synchronized (profiles) {
            List<ProfileVisit> oldVisits = Collections.unmodifiableList(new ArrayList<>(profiles));

            profiles.clear();
            profiles.addAll(visits);

            // Sorting before trimming keeps the last five in ProfileVisit's natural order.
            Collections.sort(profiles);

            // Keep at most 5 visits, dropping from the front of the sorted list
            while (profiles.size() > 5)
                profiles.remove(0);

            List<ProfileVisit> newVisits = profiles;

            // detectMoves true lets the result report moved items as moves rather than
            // remove-and-insert pairs.
            DiffUtil.DiffResult diff = DiffUtil.calculateDiff(
                    new VisitsDiffCallback(oldVisits, newVisits),
                    true
            );

            dispatchDiff(diff);

            // Only reset updates re-check the acknowledged state here; onVisitsLoaded does its own
            // check.
            if (reset && hasChanges())
                dispatchVisitsState(visitsState);
        }
    }

    public int getCount() {
        return getVisits().getResult();
    }

    /**
     * While the list is empty each call wraps 0 with the Cancelable of a new load, so repeated
     * calls start repeated loads.
     */
    public CachedResult<Integer> getVisits() {
        synchronized (profiles) {
            if (profiles.isEmpty())
                return new CachedResult<>(0, load());
            else
                return new CachedResult<>(profiles.size());
        }
    }

    public ProfileVisit getVisit(int index) throws IndexOutOfBoundsException {
        synchronized (profiles) {
            return profiles.get(index);
        }
    }

    public Cancelable load() {
        return loadVisits(false, false);
    }

    /**
     * insert clears the list and sends listeners that diff, so the fetch's diff starts from the
     * list they hold.
     */
    public Cancelable loadVisits(boolean insert, boolean fresh) {
        // Clearing goes through updateVisits with reset false, so listeners get a diff to empty
        // but no state event.
        if (insert)
            updateVisits(Collections.emptyList(), false);

        // The retrofit Call is wrapped so callers can cancel it through Cancelable.
        Call call = visitsRepository.fetchVisits(fresh);

        return new CancellableCall<>(call);
    }

    @Override
    protected void onListenerAdded(ProfileVisitsListener listener, Handler handler, int mode) {
        synchronized (profiles) {
            super.onListenerAdded(listener, handler, mode);

            // VisitsListCall reads visitsState from the manager when handled, not when created.
            dispatchEventTo(VisitsListCall.create(this, Collections.unmodifiableList(new ArrayList<>(profiles))), listener);
        }
    }

    private void dispatchDiff(DiffUtil.DiffResult diff) {
        synchronized (profiles) {
            // The copy is the new side of the diff and does not follow later updates to profiles.
            dispatchEvent(VisitsDiffCall.create(diff, Collections.unmodifiableList(new ArrayList<>(profiles))));
        }
    }

    private void dispatchVisitsState(ProfileVisitsListener.VisitsState visitsState) {
        synchronized (profiles) {
            dispatchEvent(VisitsStateCall.create(visitsState));
        }
    }

    public interface ProfileVisitsListener {

        enum VisitsState {
            Undecided,
            Updated,
            Acknowledged,
        }

        void onVisitsChanged(DiffUtil.DiffResult diff, List<ProfileVisit> collection);

        void onVisitsAvailable(List<ProfileVisit> collection, VisitsState visitsState);

        void onVisitsStateChanged(VisitsState state);

        void onVisitsFailed(ServiceCallback.ServiceErrorType errorType);

    }

    public static class ProfileVisitsListenerAdapter implements ProfileVisitsListener {
        @Override
        public void onVisitsChanged(DiffUtil.DiffResult diff, List<ProfileVisit> collection) {

        }

        @Override
        public void onVisitsAvailable(List<ProfileVisit> collection, VisitsState visitsState) {

        }

        @Override
        public void onVisitsStateChanged(VisitsState state) {

        }

        @Override
        public void onVisitsFailed(ServiceCallback.ServiceErrorType errorType) {

        }
    }

    /**
     * Same item means same profile id, same contents means equal visits, and a changed pair gets a
     * payload naming which of avatar URL and visit date differ.
     */
    public static class VisitsDiffCallback extends DiffUtil.Callback {

        public enum VisitsChangeType {
            UpdatedAvatarUrl,
            UpdatedCreateDate,
        }

        private final List<ProfileVisit> oldList;
        private final List<ProfileVisit> newList;

        private VisitsDiffCallback(List<ProfileVisit> oldProfiles, List<ProfileVisit> newProfiles) {
            this.oldList = Collections.unmodifiableList(new ArrayList<>(oldProfiles));
            this.newList = Collections.unmodifiableList(new ArrayList<>(newProfiles));
        }

        @Override
        public int getOldListSize() {
            return oldList != null ? oldList.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return newList != null ? newList.size() : 0;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // A new visit for the same profile therefore shows as a change, not a removal and
            // insertion.
            return oldList.get(oldItemPosition).profile.getId().equals(newList.get(newItemPosition).profile.getId());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }

        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            // Can be an empty list when the visits differ only in other fields.
            return getChangeTypes(oldItemPosition, newItemPosition);
        }

        @Nullable
        public List<VisitsChangeType> getChangeTypes(int oldItemPosition, int newItemPosition) {
            ProfileVisit oldItem = oldList.get(oldItemPosition);
            ProfileVisit newItem = newList.get(newItemPosition);
            List<VisitsChangeType> changeTypeList = new ArrayList<>();

            if (!oldItem.profile.getAvatarUrl().equals(newItem.profile.getAvatarUrl()))
                changeTypeList.add(VisitsChangeType.UpdatedAvatarUrl);

            if (!oldItem.visitDate.equals(newItem.visitDate))
                changeTypeList.add(VisitsChangeType.UpdatedCreateDate);

            return changeTypeList;
        }

    }

}
