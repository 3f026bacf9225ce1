/*
 * Adapter showing one category's profiles as equal-height avatar cells. Its manager listener
 * copies each reported list into a local snapshot and dispatches a DiffUtil result, and it starts
 * the first load when the state is Uninitialized. The listener is registered on the first attach
 * and removed on the last detach, tracked by attachedCount.
 */
package dk.telmemex.app.ui.main.browser;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import dk.telmemex.app.App;
import dk.telmemex.app.manager.ProfileCountersManager;
import dk.telmemex.app.manager.ProfileManager;
import dk.telmemex.app.model.ProfileCategory;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.state.ProfileRepository;
import dk.telmemex.app.ui.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for one category. It keeps the latest snapshot its ProfileManager reported, in the
 * manager's order, so adapter positions and manager positions agree. It listens only while
 * attached to a RecyclerView, and starts the first load when the manager has never loaded.
 */
public class BrowserGridAdapter extends RecyclerView.Adapter<BrowserGridItemView> {
    /**
     * Only events for this category are shown; the check below compares by reference.
     */
    private final ProfileCategory category;
    private final ProfileManager profileManager;
    private final ProfileCountersManager countersManager;

    private final List<RecommendedProfile> profiles = new ArrayList<>();
    /**
     * Stays 0 until setViewportHeight runs, and cells wrap their content until then.
     */
    private int cellHeight = 0;
    private int attachedCount = 0;

    /**
     * Held in a field because the manager keeps listeners only weakly.
     */
    private final ProfileManager.ProfileListener profileListener = new ProfileManager.ProfileListenerAdapter() {
        @Override
        public void onProfilesChanged(ProfileCategory changedCategory, List<RecommendedProfile> oldList, List<RecommendedProfile> newList, boolean hasAnotherPage, ProfileRepository.ProfileListener.ProfileSource profileSource, LoadState loadState, @Nullable Bundle extras) {
            if (changedCategory != category) {
                return;
            }

            // The snapshot is replaced before any refresh starts, so the grid shows the reported
            // list, even an empty one, while loading.
            setProfiles(newList);

            // Nothing has been requested for this category yet: load the first page and count.
            if (loadState == LoadState.Uninitialized) {
                // Reached only for LoadState.Uninitialized; events with any other state just
                // update the snapshot.
                refresh(false);
            }
        }

        @Override
        public String toString() {
            return "BrowserGridAdapter+" + category;
        }
    };

    public BrowserGridAdapter(ProfileCategory category, ProfileManager profileManager, ProfileCountersManager countersManager) {
        this.category = category;
        this.profileManager = profileManager;
        this.countersManager = countersManager;
    }

    /**
     * Reloads the grid from its first page and fetches the count again, so the badge shows the
     * unknown count until the new one arrives.
     */
    public void refresh(boolean fresh) {
        profileManager.loadProfiles(true, fresh);
        countersManager.fetchCount(true, null);
    }

    /**
     * The grid shows as many rows as AppInfo asks for, so each cell gets that share of the height.
     * Example: 600px and 3 rows give cells of 200px.
     */
    public void setViewportHeight(int viewportHeight) {
        int rows = Math.max(1, App.getAppInfo().getBrowserGridRows());
        // Integer division drops the remainder: 601px and 4 rows give 150px cells. The Math.max
        // above keeps a zero or negative row count from dividing by zero.
        int newCellHeight = viewportHeight / rows;

        // notifyDataSetChanged rebinds every cell, and bind applies the new height, so the call is
        // skipped when the height is unchanged.
        if (newCellHeight != cellHeight) {
            cellHeight = newCellHeight;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The adapter outlives its page, so it may be attached again to a recreated grid.
        if (attachedCount++ == 0) {
            profileManager.addListener(profileListener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // Pre-decrement: the listener is removed only when the count returns to 0, that is, when
        // the last RecyclerView detaches.
        if (--attachedCount == 0) {
            profileManager.removeListener(profileListener);
        }
    }

    @Override
    public BrowserGridItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        AvatarView avatarView = new AvatarView(parent.getContext());
        avatarView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                cellHeight > 0 ? cellHeight : ViewGroup.LayoutParams.WRAP_CONTENT));

        return new BrowserGridItemView(avatarView);
    }

    @Override
    public void onBindViewHolder(BrowserGridItemView holder, int position) {
        holder.bind(profiles.get(position), cellHeight);
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    /**
     * Replaces the snapshot and tells the grid which cells moved, appeared or went away.
     */
    private void setProfiles(List<RecommendedProfile> newProfiles) {
        // A copy of the current contents, compared with newProfiles while the diff is computed on
        // this thread, before profiles is replaced.
        final List<RecommendedProfile> oldProfiles = new ArrayList<>(profiles);
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldProfiles.size();
            }

            @Override
            public int getNewListSize() {
                return newProfiles.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                // Cells are matched by id, so a changed profile with the same id is updated in
                // place rather than removed and added again.
                return oldProfiles.get(oldPosition).getId().equals(newProfiles.get(newPosition).getId());
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return oldProfiles.get(oldPosition).equals(newProfiles.get(newPosition));
            }
        });

        // The list is replaced before the updates are dispatched, because the RecyclerView reads
        // getItemCount and binds from the new contents as it applies them.
        profiles.clear();
        profiles.addAll(newProfiles);
        diff.dispatchUpdatesTo(this);
    }
}
