/*
 * Shows one profile category (Recommended, Favorites or Likes) as a grid in a RecyclerView, with a
 * StatusView on top for the loading, error and empty states. The parent fragment supplies the
 * adapter, the tab bar, the tabs and the dropzone container. Listeners are registered in onResume
 * and removed in onPause, and their callbacks from the repository, the profile manager and the
 * counters set the status and the tab badge. In the Recommended grid, dragging a card shows three
 * dropzones; dropping it gives the profile the zone's status and adds it to the repository, after
 * a first-time confirmation dialog. The other categories load further pages through an endless
 * scroll listener.
 */
package dk.telmemex.app.ui.main.browser;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.manager.ProfileCountersManager;
import dk.telmemex.app.manager.ProfileManager;
import dk.telmemex.app.manager.ReactionManager;
import dk.telmemex.app.model.ProfileCategory;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.state.ProfileRepository;
import dk.telmemex.app.ui.main.MainFragment;
import dk.telmemex.app.ui.widget.BrowserTab;
import dk.telmemex.app.ui.widget.BrowserTabBar;
import dk.telmemex.app.ui.widget.GridCatchLayoutManager;
import dk.telmemex.app.ui.widget.dialog.DialogHelper;
import dk.telmemex.app.ui.widget.dialog.StatusView;
import dk.telmemex.app.util.ExtrasHelper;
import dk.telmemex.app.util.ViewUtils;
import dk.telmemex.app.animation.ConfettiAnimator;
import dk.telmemex.app.animation.ViewAnimator;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class BrowserGridFragment extends MainFragment implements ProfileRepository.ProfileListener,
		ProfileManager.ProfileListener, ProfileCountersManager.CountersListener, Dropzones.DropzoneDragListener,
		ItemTouchHandler.ItemTouchListener, ItemTouchHandler.ItemTouchDropListener {
	
	/**
	 * Stores the category through ExtrasHelper under ARG_CATEGORY. onCreate reads it back with the
	 * same key and throws for any category other than Recommended, Favorites or Likes.
	 */
	public static BrowserGridFragment newInstance(ProfileCategory category) {
		BrowserGridFragment fragment = new BrowserGridFragment();
		
		ExtrasHelper.putEnum(fragment, ARG_CATEGORY, category);
		
		return fragment;
	}
	
	/**
	 * Set in onCreate by casting the parent fragment to BrowserHost. It supplies the adapter,
	 * dropzone container, tabs and badges, so a parent of another type fails there with
	 * ClassCastException.
	 */
	private BrowserHost hostFragment;
	private static final String ARG_CATEGORY = "BrowserGridFragment.argCategory";
	private static final String STATE_STATUS = "BrowserGridFragment.stateStatus";
	private ProfileCategory category;
	/**
	 * Null until the first setStatus. Because setStatus returns early when the value is unchanged,
	 * null guarantees the next call is applied.
	 */
	private Status status = null;
	/**
	 * Built as "BrowserGridFragment+" plus the category, e.g. "BrowserGridFragment+Likes". It keys
	 * showError calls and is what toString returns.
	 */
	private String tag;
	
	/**
	 * Package-private because GlobalLayoutScrollRefresher reads gridView and gridAdapter directly.
	 */
	RecyclerView gridView;
	private StatusView statusView;
	
	BrowserGridAdapter gridAdapter;
	private int columnCount;
	
	private ProfileRepository profileRepository;
	private ProfileManager profileManager;
	private ProfileCountersManager countersManager;
	private ReactionManager reactionManager;
	
	/**
	 * Filled only for Recommended and stays null otherwise. The order trash, favorites, likes is
	 * relied on by IntroductionOverlayListener, which reads indices 0, 1 and 2.
	 */
	Dropzones.DropzoneTarget[] dropzoneTargets;
	
	private long animationDurationFast;
	private long animationDurationFaster;
	/**
	 * Counts drags started but not yet ended. onDragEnded restores the dimmed views only when the
	 * count falls back to zero.
	 */
	private final AtomicInteger pendingAnimations = new AtomicInteger(0);
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		category = ExtrasHelper.getEnum(this, ARG_CATEGORY, null);
		if (category != ProfileCategory.Recommended && category != ProfileCategory.Favorites && category != ProfileCategory.Likes) {
			throw new IllegalArgumentException("Illegal category: " + category);
		}
		
		tag = "BrowserGridFragment+" + category;
		
		animationDurationFaster = getResources().getInteger(R.integer.animation_duration_faster);
		animationDurationFast = getResources().getInteger(R.integer.animation_duration_fast);
		
		// Column count for the grid layout manager, taken from the app info.
		columnCount = App.getAppInfo().getBrowserGridColumns();
		
		profileRepository = App.getSession().getRepositories().getProfileRepository();
		// Manager and counters are per category, so each grid instance only sees its own
		// category's list and count.
		profileManager = App.getSession().getManager().getProfileManager(category);
		countersManager = App.getSession().getManager().getProfileCounters(category);
		reactionManager = App.getSession().getManager().getReactionManager();
		
		hostFragment = (BrowserHost) getParentFragment();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.browser_grid_fragment, container, false);
		
		// The adapter belongs to the host, which hands it out per category, rather than being
		// created by this fragment.
		gridAdapter = hostFragment.getGridAdapter(category);
		GridCatchLayoutManager gridViewLayoutManager = new GridCatchLayoutManager(getContext(), columnCount);
		gridViewLayoutManager.setAutoMeasureEnabled(false);
		
		gridView = (RecyclerView) view.findViewById(R.id.browser_grid_fragment_recyclerview);
		// Fixed size lets the RecyclerView skip a relayout of itself when adapter contents change.
		gridView.setHasFixedSize(true);
		gridView.setLayoutManager(gridViewLayoutManager);
		gridView.setAdapter(gridAdapter);
		// Recommended never shows the overscroll glow; the other grids show it only when their
		// content can scroll.
		gridView.setOverScrollMode(category == ProfileCategory.Recommended ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		
		// After the first layout pass, the grid's measured height is handed to the adapter,
		// because it is zero before layout.
		ViewUtils.onGlobalLayoutOnce(view, GlobalLayoutScrollRefresher.create(this));
		
		statusView = (StatusView) view.findViewById(R.id.browser_grid_fragment_statusview);
		
		ItemTouchHandler touchHandler = new ItemTouchHandler(getContext());
		touchHandler.setItemTouchListener(this);
		
		// Only Recommended receives drop callbacks and builds dropzones. The scroll listener in
		// the else branch is added only to the other categories.
		if (category == ProfileCategory.Recommended) {
			touchHandler.setItemTouchDropListener(this);
			
			FrameLayout dropzones = hostFragment.getDropZones();
			
			dropzoneTargets = new Dropzones.DropzoneTarget[] {
				createTrashDropzone(dropzones),
				createFavoritesDropzone(dropzones),
				createLikesDropzone(dropzones)
			};
			
			// Dropzone setup waits for the favorites tab icon to be laid out, because
			// positionDropzoneIcons reads tab and icon bounds, which are zero before layout.
			ViewUtils.onGlobalLayoutOnce(hostFragment.getFavoritesTab().getIconImageView(), IntroductionOverlayListener.create(this));
			
		} else {
			// Each onLoadMore asks the category's manager to load more profiles. The results
			// arrive through onProfilesChanged.
			gridView.addOnScrollListener(new EndlessScrollListener(gridViewLayoutManager, 16) {
				@Override
				public void onLoadMore(int page, RecyclerView view) {
					profileManager.load();
				}
			});
		}
		
		gridView.addOnItemTouchListener(touchHandler);
		
		// Restores the saved status, or the one this instance kept from its previous view, or starts
		// at Loading. this.status is cleared first, so setStatus always applies it to the new statusView.
		Status status = ExtrasHelper.getEnum(savedInstanceState, STATE_STATUS, this.status != null ? this.status : Status.Loading);
		this.status = null;
		setStatus(status);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Callbacks are received only while resumed. A change that happens while paused does not
		// reach setStatus until a later callback.
		profileRepository.addListener(this);
		profileManager.addListener(this);
		countersManager.addListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		profileRepository.removeListener(this);
		profileManager.removeListener(this);
		countersManager.removeListener(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreateView can restore the same status after recreation.
		outState.putSerializable(STATE_STATUS, status);
	}
	
	// Helpers
	
	private BrowserHostFragment getHostFragment() {
		// Used only by onProfilesError, to check which tab is currently selected.
		return (BrowserHostFragment) getParentFragment();
	}
	
	/**
	 * Each dropzone factory pairs a target category and profile status with two overlay views from
	 * the host's container. It also supplies one background for the idle zone and one for when a
	 * dragged card is over it.
	 */
	private Dropzones.DropzoneTarget createTrashDropzone(FrameLayout container) {
		View targetView = container.findViewById(R.id.browser_host_fragment_dropzone_overlay_trash_targetview);
		View onEnteredView = container.findViewById(R.id.browser_host_fragment_dropzone_overlay_trash_onenteredview);
		
		Drawable onLeftBackground = ContextCompat.getDrawable(getContext(), R.drawable.dropzone_trash);
		Drawable onEnteredBackground = ContextCompat.getDrawable(getContext(), R.drawable.dropzone_trash_entered);
		
		return new Dropzones.DropzoneTarget(ProfileCategory.Trash, RecommendedProfile.ProfileStatus.Removed,
			targetView, onEnteredView, onLeftBackground, onEnteredBackground);
	}
	
	private Dropzones.DropzoneTarget createFavoritesDropzone(FrameLayout container) {
		View targetView = container.findViewById(R.id.browser_host_fragment_dropzone_overlay_favorites_targetview);
		View onEnteredView = container.findViewById(R.id.browser_host_fragment_dropzone_overlay_favorites_onenteredview);
		
		Drawable onLeftBackground = ContextCompat.getDrawable(getContext(), R.drawable.dropzone_favorite);
		Drawable onEnteredBackground = ContextCompat.getDrawable(getContext(), R.drawable.dropzone_favorite_entered);
		
		return new Dropzones.DropzoneTarget(ProfileCategory.Favorites, RecommendedProfile.ProfileStatus.Favorite,
			targetView, onEnteredView, onLeftBackground, onEnteredBackground);
	}
	
	private Dropzones.DropzoneTarget createLikesDropzone(FrameLayout container) {
		View targetView = container.findViewById(R.id.browser_host_fragment_dropzone_overlay_matching_targetview);
		View onEnteredView = container.findViewById(R.id.browser_host_fragment_dropzone_overlay_matching_onenteredview);
		
		Drawable onLeftBackground = ContextCompat.getDrawable(getContext(), R.drawable.dropzone_matching);
		Drawable onEnteredBackground = ContextCompat.getDrawable(getContext(), R.drawable.dropzone_matching_entered);
		
		return new Dropzones.DropzoneTarget(ProfileCategory.Likes, RecommendedProfile.ProfileStatus.Likes,
			targetView, onEnteredView, onLeftBackground, onEnteredBackground);
	}
	
	public void refreshGrid() {
		// Shared entry point for the retry and reload listeners.
		gridAdapter.refresh(true);
	}
	
	// Listeners
	
	@Override
	public void onItemClick(BrowserGridItemView holder, int position) {
		// The click position indexes the profile manager's list directly, so adapter positions
		// must follow the manager's order.
		RecommendedProfile profile = profileManager.getProfile(position);
		
		startActivity(BrowserProfileActivity.newIntent(getContext(), new BrowserProfileActivity.Params(profile, category, position)));
	}
	
	@Override
	public boolean onItemDrag(MotionEvent event, BrowserGridItemView holder, int position) {
		RecommendedProfile profile = profileManager.getProfile(position);
		ImageView avatarImageView = holder.getAvatarView().getAvatarImageView();
		// DragInfo carries the avatar and item view that the drag callbacks fade, bounce and
		// restore. Returning true consumes the gesture.
		Dropzones.DragInfo info = new Dropzones.DragInfo(category, holder, profile, position, avatarImageView);
		
		Dropzones.startDrag(info);
		
		return true;
	}
	
	// State
	
	void setStatus(@NonNull Status status) {
		ExtrasHelper.requireNonNull(status);
		
		// Repeated callbacks with the same status would otherwise redraw or re-animate the status
		// view.
		if (this.status == status) {
			return;
		}
		
		this.status = status;
		
		if (status == Status.Loading) {
			statusView.setProgressBarAndMessage(R.string.BROWSE_LOADING_STATE_TITLE);
			
		} else if (status == Status.LoadingError) {
			// The reload button goes through LoadingRetryListener, which sets Loading before
			// refreshing.
			statusView.showActionButton(
				R.string.BROWSE_LOADING_ERROR_TITLE,
				R.string.BROWSE_LOADING_ERROR_RELOAD_BUTTON,
				LoadingRetryListener.create(this)
			);
			
		} else if (status == Status.EmptyContent) {
			// Favorites and Likes show a placeholder icon with a message, while Recommended offers
			// a reload button. The default branch cannot be reached, given the check in onCreate.
			switch (category) {
				case Favorites:
					statusView.showIconAndMessage(R.drawable.telmemex_placeholder, R.string.BROWSE_NO_FAVORITES_LABEL);
					break;
				case Likes:
					statusView.showIconAndMessage(R.drawable.telmemex_placeholder, R.string.BROWSE_NO_LIKES_LABEL);
					break;
				case Recommended:
					statusView.showActionButton(
						R.string.BROWSE_NO_RECOMMENDATIONS_LABEL,
						R.string.BROWSE_LOADING_ERROR_RELOAD_BUTTON,
						EmptyRetryListener.create(this)
					);
					break;
				default:
					break;
			}
			
		} else {
			// Clear is the only status that hides the status view, letting the grid show.
			statusView.setRootVisibleAnimated(false);
		}
	}
	
	// Advanced Listeners
	
	@Override
	public void onSetupDropzone(Dropzones.DropzoneTarget target) {
			// Favorites and Likes zones are centred on their tab's icon, so a drop appears to land
			// on that tab.
			switch (target.category) {
				case Favorites: {
					BrowserTabBar browserTabBar = hostFragment.getTabBar();
					BrowserTab favoritesTab = hostFragment.getFavoritesTab();
					
					positionDropzoneIcons(target, browserTabBar, favoritesTab);
					break;
				}
				case Likes: {
					BrowserTabBar browserTabBar = hostFragment.getTabBar();
					BrowserTab likesTab = hostFragment.getLikesTab();
					
					positionDropzoneIcons(target, browserTabBar, likesTab);
					break;
				}
				case Trash: {
					handleTrashDrop(target);
					break;
				}
				default:
					break;
			}
		
		// Both views start transparent and only become visible through onShowDropzone.
		ViewCompat.setAlpha(target.targetView, 0.0f);
		ViewCompat.setAlpha(target.onEnteredView, 0.0f);
	}
	
	private void handleTrashDrop(Dropzones.DropzoneTarget target) {
	}
	
	private void positionDropzoneIcons(Dropzones.DropzoneTarget target, BrowserTabBar browserTabBar, BrowserTab targetTab) {
		int browserTabBarLeft = browserTabBar.getLeft();
		int browserTabBarTop = browserTabBar.getTop();
		int targetTabLeft = targetTab.getLeft();
		int targetTabTop = targetTab.getTop();
		int targetTabLayoutLeft = targetTab.findViewById(R.id.browser_tab_layout).getLeft();
		int targetTabLayoutTop = targetTab.findViewById(R.id.browser_tab_layout).getTop();
		int labelAndIconLayoutLeft = targetTab.findViewById(R.id.browser_tab_layout).findViewById(R.id.browser_tab_layout_label_and_icon_layout).getLeft();
		int labelAndIconLayoutTop = targetTab.findViewById(R.id.browser_tab_layout).findViewById(R.id.browser_tab_layout_label_and_icon_layout).getTop();
		int iconImageViewLeft = targetTab.getIconImageView().getLeft();
		int iconImageViewTop = targetTab.getIconImageView().getTop();
		int iconImageViewMeasuredWidth = targetTab.getIconImageView().getWidth();
		int iconImageViewMeasuredHeight = targetTab.getIconImageView().getHeight();
		
		// getLeft and getTop are relative to each view's parent. Summing them down the chain gives
		// the icon centre in the coordinates of the tab bar's parent. Example: bar 0, tab 360, tab
		// layout 0, label layout 40, icon 20, width 48 gives 360+0+0+40+20+24 = 444.
		int targetX = browserTabBarLeft + targetTabLeft + targetTabLayoutLeft + labelAndIconLayoutLeft + iconImageViewLeft + iconImageViewMeasuredWidth / 2;
		int targetY = browserTabBarTop + targetTabTop + targetTabLayoutTop + labelAndIconLayoutTop + iconImageViewTop + iconImageViewMeasuredHeight / 2;
		
		ViewUtils.centerAt(target.targetView, targetX, targetY);
		ViewUtils.centerAt(target.onEnteredView, targetX, targetY);
	}
	
	@Override
	public void onDropped(Dropzones.DragInfo info, Dropzones.DropzoneTarget target) {
		// Drops are acted on only in the Recommended grid.
		if (category == ProfileCategory.Recommended) {
			DialogHelper.FirstActionListener listener = new DialogHelper.FirstActionListener() {
				@Override
				public void onPositive() {
						// Only Favorites and Likes burst confetti, from the zone the card was
						// dropped on.
						switch (target.category) {
							case Favorites: {
								ConfettiAnimator.burstRandom(getActivity(), target.onEnteredView, R.drawable.ic_star_blue);
								break;
							}
							case Likes: {
								ConfettiAnimator.burstRandom(getActivity(), target.onEnteredView, R.drawable.ic_heart_red);
								break;
							}
							default:
								break;
						}
					
					// Copies the dragged profile with the zone's status (Removed, Favorite or
					// Likes) and adds it as a user change. The list updates then arrive through
					// the listeners.
					RecommendedProfile profile = info.profile.toBuilder().setStatus(target.status).build();
					
					profileRepository.addProfile(profile, ProfileRepository.ProfileListener.ProfileSource.User);
				}
				
				@Override
				public void onNegative() {
					// Cancelling undoes onDragStarted, which faded the card to zero: the card is
					// faded back in and the avatar bounces in.
					ViewAnimator.fadeTo(info.itemView, 1.0f, animationDurationFast);
					ViewAnimator.bounceIn(info.avatarImageView);
				}
			};
			
			// The first action of each kind asks for confirmation. Once the reaction manager
			// reports its flag as set, the positive branch runs directly.
			DialogHelper.FirstActionType firstActionType = DialogHelper.FirstActionType.fromAction(target.category);
			
			if (!reactionManager.isFlagSet(firstActionType)) {
				DialogHelper.showFirstActionDialog(getActivity(), firstActionType, listener);
				
			} else {
				listener.onPositive();
			}
		}
	}
	
	@Override
	public void onHideDropzone(Dropzones.DropzoneTarget target) {
		// The trash zone also moves up by half its open height while shrinking. For example, a
		// height of 120 px gives a translationY of -60. onShowDropzone resets that translation to
		// 0.
		int margin = target.category == ProfileCategory.Trash ? - getResources().getDimensionPixelSize(R.dimen.dropzone_trash_open_height) / 2 : 0;
		
		// Running animations are cancelled first so that a show and a hide started close together
		// do not fight over scale and alpha.
		target.onEnteredView.animate().cancel();
		target.onEnteredView.animate().scaleX(1).scaleY(1).alpha(0).setInterpolator(new LinearInterpolator()).setDuration(animationDurationFast).start();
		
		target.targetView.animate().cancel();
		target.targetView.animate().scaleX(0.1f).scaleY(0.1f).translationY(margin).alpha(0).setInterpolator(new LinearInterpolator()).setDuration(animationDurationFast).start();
	}
	
	@Override
	public void onDragStarted(Dropzones.DropzoneTarget target, Dropzones.DragInfo info) {
		pendingAnimations.incrementAndGet();
		// During a drag the grid dims to 30%, the tab bar fades out and the dragged card is
		// hidden, which leaves the dropzones prominent.
		ViewAnimator.fadeTo(gridView, 0.3f, animationDurationFaster);
		ViewAnimator.fadeOut(hostFragment.getTabBar(), animationDurationFaster);
		ViewAnimator.fadeTo(info.itemView, 0f, animationDurationFaster);
	}
	
	@Override
	public void onShowDropzone(Dropzones.DropzoneTarget target, Dropzones.DragInfo info) {
		
		// The entered view pops from half scale with a strong overshoot (tension 4), while the
		// target view grows from 10% with the default overshoot.
		target.onEnteredView.animate().cancel();
		target.onEnteredView.setScaleX(0.5f);
		target.onEnteredView.setScaleY(0.5f);
		target.onEnteredView.animate().scaleX(1).scaleY(1).alpha(1).setInterpolator(new OvershootInterpolator(4)).setDuration(animationDurationFast).start();
		
		target.targetView.animate().cancel();
		// The background, visibility and translation are reset here because onHideDropzone and
		// onDropzoneEntered may have changed them.
		target.targetView.setBackground(target.onLeftBackground);
		target.targetView.setVisibility(View.VISIBLE);
		target.targetView.setTranslationY(0);
		target.targetView.setScaleX(.1f);
		target.targetView.setScaleY(.1f);
		target.targetView.animate().scaleX(1).scaleY(1).alpha(1).setInterpolator(new OvershootInterpolator()).setDuration(animationDurationFast).start();
	}
	
	@Override
	public void onDropzoneEntered(Dropzones.DropzoneTarget target, Dropzones.DragInfo info) {
		// The background swaps on enter and exit to show which zone the card is over.
		target.targetView.setBackground(target.onEnteredBackground);
	}
	
	@Override
	public void onDropzoneExited(Dropzones.DropzoneTarget target, Dropzones.DragInfo info) {
		target.targetView.setBackground(target.onLeftBackground);
	}
	
	@Override
	public void onDragEnded(Dropzones.DropzoneTarget target, Dropzones.DragInfo info, boolean wasReduced) {
		// Grid and tab bar come back only after the last pending drag ends. The card is faded back
		// only when wasReduced is false; otherwise it stays hidden.
		if (pendingAnimations.decrementAndGet() == 0) {
			ViewAnimator.fadeIn(gridView, animationDurationFast);
			ViewAnimator.fadeIn(hostFragment.getTabBar(), animationDurationFast);
			
			if (!wasReduced) {
				ViewAnimator.fadeIn(info.itemView, animationDurationFaster);
			}
		}
	}

	@Override
	public void onProfilesLoaded(Map<String, RecommendedProfile> profiles, Set<RecommendedProfile> profileIds, Map<String, RecommendedProfile> changedProfiles, Set<RecommendedProfile> changedIds, boolean hasMoreRecommended, boolean hasFavorites, boolean hasMatching, ProfileRepository.ProfileListener.ProfileSource profileSource, @Nullable Bundle extras) {

	}

	@Override
	public void onLoadError(ServiceCallback.ServiceErrorType errorType, @Nullable Bundle extras) {

	}

	@Override
	public void onProfilesChanged(ProfileCategory category, List<RecommendedProfile> oldList, List<RecommendedProfile> newList, boolean hasAnotherPage, ProfileRepository.ProfileListener.ProfileSource profileSource, ProfileManager.ProfileListener.LoadState loadState, Bundle extras) {
		// The listener receives changes for every category, so other grids' lists are ignored.
		if (category != this.category) {
			return;
		}
		
		// An initializing load shows Loading whatever the list holds. Otherwise an empty new list
		// gives EmptyContent and a non-empty one gives Clear.
		if (loadState == ProfileManager.ProfileListener.LoadState.Initialize || loadState == ProfileManager.ProfileListener.LoadState.Initializing) {
			setStatus(Status.Loading);
			
		} else if (newList.size() == 0) {
			setStatus(Status.EmptyContent);
			
		} else {
			setStatus(Status.Clear);
		}
	}

	@Override
	public void onProfilesError(ServiceCallback.ServiceErrorType serviceErrorType, ProfileCategory category, ProfileManager.ProfileListener.LoadState loadState, @Nullable Bundle extras) {
		if (category != this.category) {
			return;
		}
		
		// An error is handled only when the endpoint category in the extras also matches this
		// grid.
		if (ExtrasHelper.getEnum(extras, "ProfileRepository.argEndpointCategory") != this.category) {
			return;
		}
		
		// With nothing loaded, the full-screen error replaces the grid. With content, only the
		// currently selected tab shows a transient error with a reload action and keeps the grid
		// visible. A background tab with content stays silent.
		if (profileManager.isEmpty()) {
			setStatus(Status.LoadingError);
			
		} else if (getHostFragment().getCurrentTab() == category) {
			getCallback().showError(tag, getString(R.string.BROWSE_LOADING_ERROR_TITLE), getString(R.string.BROWSE_LOADING_ERROR_RELOAD_BUTTON), ErrorReloadListener.create(this));
			setStatus(Status.Clear);
		}
	}

	@Override
	public void onCount(int count, @Nullable Bundle extras) {
		// The counter drives this category's badge on the host's tab.
		hostFragment.setBadgeCount(category, count);
	}

	@Override
	public void onError(ServiceCallback.ServiceErrorType serviceErrorType, @Nullable Bundle extras) {
		// A counter error shows an error, switches the grid to LoadingError even if it has
		// content, and clears the badge.
		getCallback().showError(tag, serviceErrorType);
		setStatus(Status.LoadingError);
		
		hostFragment.clearBadge(category);
	}
	
	@Override
	public String toString() {
		return tag;
	}
	
	// Types
	
	enum Status {
		/**
		 * Loading, LoadingError and EmptyContent each choose what setStatus shows in the status
		 * view, and Clear hides it.
		 */
		Loading,
		LoadingError,
		EmptyContent,
		Clear
	}
}
