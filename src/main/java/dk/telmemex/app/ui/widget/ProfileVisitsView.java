/*
 * Shows a horizontal strip of round avatars for the profile visits held by a shared
 * ProfileVisitsManager taken from the session, with a progress bar in place of the strip while the
 * manager reports no visits. Two listeners are registered with the manager while the view is
 * attached. The first is an anonymous observer that switches between the strip and the progress
 * bar. The second is the VisitsAdapter, which registers itself when set on the RecyclerView and
 * applies diff results. Taps are resolved to the manager's visit at that position and passed to
 * the click listener.
 */
package dk.telmemex.app.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.manager.ProfileVisitsManager;
import dk.telmemex.app.model.ProfileVisit;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.animation.ViewAnimator;

import java.util.List;

public class ProfileVisitsView extends FrameLayout {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    private VisitsAdapter adapter;
    private ProfileVisitsManager visitsManager;
    /**
     * Switches the visibility of the strip and the progress bar; it is kept in a field so the same
     * instance can be removed on detach.
     */
    private ProfileVisitsManager.ProfileVisitsListener visitsObserver;
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnProfileVisitClickListener clickListener;

    public ProfileVisitsView(Context context) {
        super(context);
        initViews(context);
    }
    public ProfileVisitsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    public ProfileVisitsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    protected void initViews(final Context context) {
        int avatarSize = getResources().getDimensionPixelSize(R.dimen.profile_visits_view_avatar_size);
        // Used as the left gap between neighbouring avatars by ItemSpacingDecoration.
        int avatarSpacing = getResources().getDimensionPixelSize(R.dimen.profile_visits_view_avatar_overlap);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.profile_visits_view, this);

        recyclerView = view.findViewById(R.id.profile_visits_view_recyclerview);
        progressBar = view.findViewById(R.id.profile_visits_view_recyclerview_progressbar);

        // In the layout editor there is no session, so the manager, observer and adapter stay
        // null, and the attach and detach hooks skip them too.
        if (!isInEditMode()) {
            visitsManager = App.getSession().getManager().getProfileVisits();

            visitsObserver = new ProfileVisitsManager.ProfileVisitsListenerAdapter() {
                @Override
                public void onVisitsAvailable(List<ProfileVisit> visits, ProfileVisitsManager.ProfileVisitsListener.VisitsState state) {
                    // An empty list is treated like no data yet: the progress bar is shown instead
                    // of an empty strip.
                    boolean hasVisits = visits.size() > 0;
                    showContent(hasVisits);
                }
                @Override
                public void onVisitsChanged(DiffUtil.DiffResult result, List<ProfileVisit> visits) {
                    boolean hasVisits = visits.size() > 0;
                    showContent(hasVisits);
                }
                // Shows the list when there are visits, otherwise the progress bar
                private void showContent(boolean show) {
                    if (show) {
                        ViewAnimator.fadeIn(recyclerView);
                        ViewAnimator.fadeOut(progressBar);
                    } else {
                        ViewAnimator.fadeOut(recyclerView);
                        ViewAnimator.fadeIn(progressBar);
                    }
                }
            };
            // The adapter gets the manager itself and never reads the visit lists passed to the
            // listener callbacks.
            adapter = new VisitsAdapter(avatarSize, visitsManager);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView.ItemDecoration itemDecoration = new ItemSpacingDecoration(avatarSpacing);
        RecyclerView.OnItemTouchListener listener = new GestureRecyclerListener(context) {
            @Override public void onItemClick(int i, View view) {
                if (clickListener != null) {
                    // Position i comes from the RecyclerView and is looked up in the manager,
                    // which is also the adapter's data source, so both refer to the same list.
                    clickListener.onProfileVisitClick(visitsManager.getVisit(i));
                }
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.addOnItemTouchListener(listener);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // The observer is registered before the adapter is set, so both receive manager
            // updates from here on.
            visitsManager.addListener(visitsObserver);
            // Setting the adapter triggers VisitsAdapter.onAttachedToRecyclerView, which registers
            // the adapter as a second manager listener.
            recyclerView.setAdapter(adapter);
        }
    }
    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            visitsManager.removeListener(visitsObserver);
            // Clearing the adapter triggers onDetachedFromRecyclerView, which removes the adapter
            // from the manager; without this step the adapter would stay registered after the view
            // leaves the window.
            recyclerView.setAdapter(null);
        }
    }

    public void setOnProfileVisitClickListener(OnProfileVisitClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Reads count and items straight from the manager with no local copy, so positions always
     * refer to the manager's current list. Updates arrive only through onVisitsChanged.
     */
    protected class VisitsAdapter
            extends RecyclerView.Adapter<VisitViewHolder>
            implements ProfileVisitsManager.ProfileVisitsListener {
        private final ProfileVisitsManager manager;
        private final int avatarSize;

        public VisitsAdapter(int avatarSize, ProfileVisitsManager manager) {
            this.avatarSize = avatarSize;
            this.manager = manager;
        }

        @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            manager.addListener(this);
        }
        @Override public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            manager.removeListener(this);
        }

        @Override public int getItemCount() { return manager.getCount(); }

        @Override public VisitViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createAvatarHolder(viewGroup, i);
        }
        @Override public void onBindViewHolder(VisitViewHolder visitViewHolder, int i) {
            bindAvatar(visitViewHolder, i);
        }

        // region View holder setup
        public VisitViewHolder createAvatarHolder(ViewGroup viewGroup, int i) {
            AvatarView avatarView = new AvatarView(viewGroup.getContext());
            avatarView.setCircleOutlineVisible(true);
            // Each item is a fixed square of avatarSize pixels on both sides.
            avatarView.setLayoutParams(new LayoutParams(avatarSize, avatarSize));
            return new VisitViewHolder(avatarView);
        }
        public void bindAvatar(VisitViewHolder holder, int i) {
            ProfileVisit visit = manager.getVisit(i);
            holder.avatar.setAvatar(visit.profile.getAvatarUrl());
        }
        // endregion

        // region Adapter observer
        @Override public void onVisitsAvailable(List<ProfileVisit> visits, ProfileVisitsManager.ProfileVisitsListener.VisitsState state) {
        }
        @Override public void onVisitsChanged(DiffUtil.DiffResult result, List<ProfileVisit> visits) {
            // Turns the precomputed diff into granular insert, remove, move and change
            // notifications. The manager's getCount must already reflect the new list when this
            // runs, because RecyclerView reads the item count from it while applying them.
            result.dispatchUpdatesTo(this);
        }
        @Override public void onVisitsFailed(ServiceCallback.ServiceErrorType errorType) {
        }
        @Override public void onVisitsStateChanged(ProfileVisitsManager.ProfileVisitsListener.VisitsState state) {
        }
        // endregion
    }

    protected class VisitViewHolder extends RecyclerView.ViewHolder {
        public final AvatarView avatar;

        public VisitViewHolder(AvatarView avatar) {
            super(avatar);
            this.avatar = avatar;
        }
    }
    protected class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;
        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }
        @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Only the left edge is offset. The first item sits flush and every later one is
            // pushed right by spacing; with a spacing of 8 px, the items start at 0 and each
            // following gap is 8 px.
            outRect.set(position == 0 ? 0 : spacing, 0, 0, 0);
        }
    }

    public interface OnProfileVisitClickListener {
        void onProfileVisitClick(ProfileVisit visit);
    }
}
