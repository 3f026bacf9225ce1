/*
 * Shows one recommended profile in detail and lets the user change their relation to it (favorite,
 * like, trash, block), open a chat or call, and buy a charm or an incognito session. Launch
 * arguments arrive as a Serializable Params extra. onCreate restores the entry status, the chosen
 * status, the charm draft and the incognito flag from saved state, and builds listeners that
 * onResume registers on callbackHandler and onPause removes again. Every status change goes
 * through updateStatus, which keeps toStatus, the status badge and all buttons in step, and is
 * then written to ProfileRepository. Leaving through onBackPressed or finishWithResult registers
 * the visit unless incognito applies. Purchases run through PurchaseManager, and
 * CharmPurchaseCallback and IncognitoPurchaseCallback call back into sendCharm and
 * handlePurchaseResult.
 */
package dk.telmemex.app.ui.main.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.inappbilling.Purchase;
import dk.telmemex.app.manager.IncognitoManager;
import dk.telmemex.app.manager.PurchaseManager;
import dk.telmemex.app.manager.ReactionManager;
import dk.telmemex.app.model.ProfileCategory;
import dk.telmemex.app.model.ProfileImage;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.network.rest.ChatService;
import dk.telmemex.app.network.rest.PurchaseService;
import dk.telmemex.app.network.rest.UserRelationsService;
import dk.telmemex.app.network.rest.UserVisitsService;
import dk.telmemex.app.network.rest.VoIPService;
import dk.telmemex.app.network.rest.callback.CancellableCall;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.network.rest.callback.SimpleServiceCallback;
import dk.telmemex.app.state.GalleryImagesRepository;
import dk.telmemex.app.state.ProfileRepository;
import dk.telmemex.app.ui.BaseActivity;
import dk.telmemex.app.ui.IncognitoSessionNotifier;
import dk.telmemex.app.ui.main.chat.ChatActivity;
import dk.telmemex.app.ui.settings.SubscriptionActivity;
import dk.telmemex.app.ui.voip.VoIPConversationActivity;
import dk.telmemex.app.ui.widget.AvatarView;
import dk.telmemex.app.ui.widget.IncognitoIndicatorView;
import dk.telmemex.app.ui.widget.SimpleGalleryFragment;
import dk.telmemex.app.ui.widget.SimpleGalleryView;
import dk.telmemex.app.ui.widget.TintedImageView;
import dk.telmemex.app.ui.widget.dialog.DialogHelper;
import dk.telmemex.app.util.BundleUtils;
import dk.telmemex.app.util.Cancelables;
import dk.telmemex.app.util.ExtrasHelper;
import dk.telmemex.app.util.StringUtils;
import dk.telmemex.app.animation.ViewAnimator;
import dk.telmemex.app.logging.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

/**
 * onClick serves only the favorite, trash and like buttons. onImageClick is shared by the gallery
 * and the avatar. onBlockReason receives the reason chosen in the block dialog.
 */
public class BrowserProfileActivity extends BaseActivity
        implements View.OnClickListener, SimpleGalleryView.OnImageClickListener, DialogHelper.BlockReasonListener {

    private static final String TAG = "BrowserProfileActivity";

    /**
     * onCreate reads the extra back under ARG_PARAMS unless saved state already holds
     * STATE_PARAMS.
     */
    public static Intent newIntent(Context context, Params params) {
        Intent i = new Intent(context, BrowserProfileActivity.class);

        i.putExtra(ARG_PARAMS, params);

        return i;
    }

    /**
     * These launch arguments are immutable. fromPosition is -1 when no category position is given.
     * popOnBack makes openChat leave through onBackPressed instead of starting a new ChatActivity.
     */
    public static class Params implements Serializable {
        public final RecommendedProfile profile;

        public final ProfileCategory fromCategory;
        public final int fromPosition;
        public final boolean popOnBack;

        public Params(@NonNull RecommendedProfile profile) {
            this(profile, null, -1);
        }

        public Params(@NonNull RecommendedProfile profile, ProfileCategory otherCategory, int otherCategoryPosition) {
            this(profile, otherCategory, otherCategoryPosition, false);
        }

        public Params(@NonNull RecommendedProfile profile, ProfileCategory otherCategory, boolean popOnBack) {
            this(profile, otherCategory, -1, popOnBack);
        }

        public Params(@NonNull RecommendedProfile profile, ProfileCategory otherCategory, int otherCategoryPosition, boolean popOnBack) {
            // profile is the only required value; the category may be null and the position -1.
            ExtrasHelper.requireNonNull(profile);

            this.profile = profile;
            this.fromCategory = otherCategory;
            this.fromPosition = otherCategoryPosition;
            this.popOnBack = popOnBack;
        }

        @Override
        public String toString() {
            // This string is used by the verbose log in onCreate and leaves popOnBack out.
            return "profile=" + profile + ", fromCat=" + fromCategory + ", fromPos=" + fromPosition;
        }
    }

    /**
     * Bundles the launch params, the chosen status and an optional block reason into one
     * Serializable value; finishWithResult creates one when leaving.
     */
    public static class PendingAction implements Serializable {
        public final Params params;
        public final RecommendedProfile.ProfileStatus status;
        public final UserRelationsService.BlockRequest.BlockReason relationAction;

        public PendingAction(Params params, RecommendedProfile.ProfileStatus status, UserRelationsService.BlockRequest.BlockReason relationAction) {
            this.params = params;
            this.status = status;
            this.relationAction = relationAction;
        }
    }

    /**
     * Every key is prefixed with TAG so that it cannot collide with other keys in the same intent
     * or saved-state bundle.
     */
    private static final String ARG_PARAMS = TAG + ".argParams";

    private static final String STATE_PARAMS = TAG + ".stateParams";
    private static final String STATE_FROM_STATUS = TAG + ".stateFromStatus";
    private static final String STATE_TO_STATUS = TAG + ".stateToStatus";
    private static final String STATE_CHARM_MESSAGE = TAG + ".stateCharmMessage";
    /**
     * This key persists incognitoUponEntering, so a session seen earlier in this screen's life
     * still prevents the visit from being registered after recreation.
     */
    private static final String STATE_INCOGNITO = TAG + ".stateIsIncognitoUponEnteringOrWhileEntered";

    private Params params;

    /**
     * Holds the latest profile shown, which showProfile replaces on each reload. Status changes
     * are instead built from params.profile, the copy the screen was launched with.
     */
    RecommendedProfile profile;
    /**
     * The status at entry, taken from the launch profile or from saved state; nothing after
     * onCreate assigns it.
     */
    private RecommendedProfile.ProfileStatus fromStatus;
    /**
     * The status the user has chosen. It starts equal to fromStatus, and onBackPressed treats any
     * difference as a change that has to be reported.
     */
    private RecommendedProfile.ProfileStatus toStatus;
    /**
     * This is true if incognito was active at entry or if any session started while the screen was
     * open; once set, it never goes back to false.
     */
    private boolean incognitoUponEntering;
    private boolean incognitoActive;
    /**
     * The charm text entered before purchase. It is kept until sendCharm succeeds, so the message
     * survives the billing flow and recreation.
     */
    String charmMessage;

    // Handler on which listener callbacks and UI updates are posted
    private final Handler callbackHandler = new Handler();

    /**
     * Started in onResume and cancelled in onPause and finishWithResult, so a result from an old
     * load never reaches a paused screen.
     */
    private CancellableCall<RecommendedProfile> profileCall = null;
    private CancellableCall<List<ProfileImage>> galleryCall = null;
    /**
     * Set by rejectProfile and onBlockReason, and returned to the caller under
     * ChatActivity.RESULT_USER_TRASHED_OR_BLOCKED.
     */
    private boolean userTrashedOrBlocked = false;
    /**
     * Alternates the length of the debug incognito session in handlePurchaseResult.
     */
    private int flipCounter = 0;

    private View actionMenuButton;
    private LinearLayout statusLayout;
    private FrameLayout statusCircleLayout;
    private TintedImageView statusImage;
    private TextView statusText;
    private IncognitoIndicatorView incognitoIndicator;
    private AvatarView avatarView;
    private TextView nameText;
    private TextView ageAndCityText;
    private TextView descriptionText;
    SimpleGalleryView gallery;

    /**
     * Stays null until a non-empty gallery loads. onImageClick appends these URLs after the
     * avatar.
     */
    String[] galleryUrls;

    private CompoundButton favoriteButton;
    private CompoundButton likeButton;
    private CompoundButton trashButton;
    private CompoundButton fakeButton;

    private View charmButton;
    private View chatButton;
    private View callButton;

    private Button buyIncognitoButton;
    private Button chatSheetButton;
    private Button charmSheetButton;
    private Button blockButton;

    private ProfileRepository profileRepository;
    private GalleryImagesRepository galleryRepository;
    PurchaseManager purchaseManager;
    private UserVisitsService userVisitsService;
    private IncognitoManager incognitoManager;
    private ReactionManager reactionManager;

    private PurchaseService purchaseService;

    private ProfileRepository.ProfileListener profileListener;
    private GalleryImagesRepository.GalleryImagesListener galleryListener;
    private IncognitoManager.IncognitoListener incognitoListener;

    /**
     * Everything that inflateContent and setupBottomSheetContent read (profile, fromStatus,
     * incognitoActive and the managers) is assigned before super.onCreate runs at the end.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");

        profileRepository = App.getSession().getRepositories().getProfileRepository();
        galleryRepository = App.getSession().getRepositories().getImagesRepository();
        purchaseManager = App.getSession().getManager().getPurchaseManager();
        incognitoManager = App.getSession().getManager().getIncognitoManager();
        reactionManager = App.getSession().getManager().getReactionManager();

        userVisitsService = App.getRestClient().getUserVisitsService();
        purchaseService = App.getRestClient().getPurchaseService();

        // Starts the inventory query before any button can ask isOwned or getPrice.
        purchaseManager.queryInventory();

        // Saved state wins over the intent extra. If both are missing, onCreate fails immediately
        // instead of showing an empty screen.
        params = BundleUtils.getSerializableOr(savedInstanceState, STATE_PARAMS,
                ExtrasHelper.<Params>getSerializable(this, ARG_PARAMS));
        if (params == null) {
            throw new NullPointerException("params");
        }
        Logger.verbose(TAG, "params=" + params);

        profile = params.profile;
        // On a fresh entry both statuses fall back to the profile's status, so no change is
        // pending. After recreation both come back as saved, so an unsaved choice (toStatus !=
        // fromStatus) survives.
        fromStatus = BundleUtils.getSerializableOr(savedInstanceState, STATE_FROM_STATUS, profile.getStatus());
        toStatus = BundleUtils.getSerializableOr(savedInstanceState, STATE_TO_STATUS, fromStatus);
        charmMessage = BundleUtils.getStringOr(savedInstanceState, STATE_CHARM_MESSAGE, null);
        incognitoActive = incognitoManager.isActive();
        // On a fresh entry this defaults to the current incognito state; after recreation the
        // saved flag is used instead.
        incognitoUponEntering = BundleUtils.getBooleanOr(savedInstanceState, STATE_INCOGNITO, incognitoActive);

        // Reacts only when the changed profiles contain this profile's id. showProfile swaps in
        // the loaded profile first, so updateStatus then receives the loaded profile's status.
        profileListener = new ProfileRepository.NoOpProfileListener() {

            @Override
            public void onProfilesLoaded(Map<String, RecommendedProfile> profiles, Set<RecommendedProfile> profileIds, Map<String, RecommendedProfile> changedProfiles, Set<RecommendedProfile> changedIds, boolean hasMoreRecommended, boolean hasFavorites, boolean hasMatching, ProfileRepository.ProfileListener.ProfileSource source, @Nullable Bundle args) {
                RecommendedProfile loadedProfile = changedProfiles.get(profile.getId());

                if (loadedProfile != null) {
                    showProfile(loadedProfile, true);
                    updateStatus(profile.getStatus());
                }
            }

            @Override
            public void onLoadError(ServiceCallback.ServiceErrorType errorType, @Nullable Bundle args) {
                showError(TAG, errorType);
            }
        };

        galleryListener = new GalleryImagesRepository.GalleryImagesListener() {
            @Override
            public void onImages(String userId, List<ProfileImage> images) {
                showGallery(images);
            }

            @Override
            public void onError(ServiceCallback.ServiceErrorType error) {
                showError(TAG, error);
            }
        };

        // The overrides keep incognitoActive in step with the manager and disable the buy button
        // while a session runs. A session that starts here sets incognitoUponEntering permanently,
        // so the visit stays unregistered even if the session ends before the user leaves.
        incognitoListener = new IncognitoSessionNotifier(this, this) {
            @Override
            public void onListenerAdded(boolean active, boolean enabled, boolean visible, long duration, int minutes, int seconds) {
                super.onListenerAdded(active, enabled, visible, duration, minutes, seconds);
                incognitoActive = active;
            }

            @Override
            public void onSessionStarted(boolean resumed, long remaining, int minutes, int seconds) {
                super.onSessionStarted(resumed, remaining, minutes, seconds);
                incognitoUponEntering = true;
                incognitoActive = true;
                buyIncognitoButton.setEnabled(false);
            }

            @Override
            public void onSessionEnded() {
                super.onSessionEnded();
                incognitoActive = false;
                buyIncognitoButton.setEnabled(true);
            }
        };

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Binds the views, fills them from the launch profile and checks the button for the entry
        // status. Listener wiring and visibility are left to updateStatus.
        View root = inflater.inflate(R.layout.browser_profile_activity, viewGroup);

        actionMenuButton = root.findViewById(R.id.browser_profile_activity_action_menu_button);
        charmButton = root.findViewById(R.id.browser_profile_activity_action_charm_button);
        chatButton = root.findViewById(R.id.browser_profile_activity_action_chat_button);
        callButton = root.findViewById(R.id.browser_profile_activity_action_call_button);

        actionMenuButton.setOnClickListener(v -> toggleBottomSheet());
        charmButton.setOnClickListener(v -> buyCharm());
        chatButton.setOnClickListener(v -> openChat());
        callButton.setOnClickListener(v -> startCall());

        statusLayout = (LinearLayout) root.findViewById(R.id.browser_profile_activity_status_layout);
        statusCircleLayout = (FrameLayout) root.findViewById(R.id.browser_profile_activity_status_circle_layout);
        statusImage = (TintedImageView) root.findViewById(R.id.browser_profile_activity_status_imageview);
        statusText = (TextView) root.findViewById(R.id.browser_profile_activity_status_textview);
        incognitoIndicator = (IncognitoIndicatorView) root.findViewById(R.id.browser_profile_activity_incognito_indicator_view);
        incognitoIndicator.setVisibility(View.GONE);
        avatarView = (AvatarView) root.findViewById(R.id.browser_profile_activity_avatarview);
        nameText = (TextView) root.findViewById(R.id.browser_profile_activity_name_textview);
        ageAndCityText = (TextView) root.findViewById(R.id.browser_profile_activity_age_and_city_textview);
        descriptionText = (TextView) root.findViewById(R.id.browser_profile_activity_description_view);
        gallery = (SimpleGalleryView) root.findViewById(R.id.browser_profile_activity_simple_gallery_view);
        showProfile(profile, false);

        favoriteButton = (CompoundButton) root.findViewById(R.id.browser_profile_activity_favorite_button);
        likeButton = (CompoundButton) root.findViewById(R.id.browser_profile_activity_like_button);
        trashButton = (CompoundButton) root.findViewById(R.id.browser_profile_activity_trash_button);
        fakeButton = (CompoundButton) root.findViewById(R.id.browser_profile_activity_fake_button);
        // fakeButton gets no click listener; checkStatusButton checks it for any status other than
        // Favorite or a likes status, so the group always shows a checked button.
        favoriteButton.setOnClickListener(this);
        trashButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);

        RadioGroup buttonsGroup = (RadioGroup) root.findViewById(R.id.browser_profile_activity_buttons_radio_group);
        // Keep only the checked button checked
        buttonsGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // onPositive calls check(-1), and here that arrives as checkedId -1, which unchecks
            // every child until updateStatus checks the right one again.
            for (int i = 0; i < buttonsGroup.getChildCount(); i++) {
                CompoundButton child = (CompoundButton) buttonsGroup.getChildAt(i);
                child.setChecked(child.getId() == checkedId);
            }
        });

        // Reflects the entry status at creation time; the updateStatus call in onResume later
        // checks the button for toStatus.
        checkStatusButton(fromStatus);
    }

    @Override
    public void setupBottomSheetContent(LayoutInflater inflater, FrameLayout parent) {
        View root = inflater.inflate(R.layout.browser_profile_activity_bottom_sheet_layout, parent);

        buyIncognitoButton = (Button) root.findViewById(R.id.browser_profile_activity_bottom_sheet_layout_buy_incognito_button);
        chatSheetButton = (Button) root.findViewById(R.id.browser_profile_activity_bottom_sheet_layout_chat_button);
        charmSheetButton = (Button) root.findViewById(R.id.browser_profile_activity_bottom_sheet_layout_charm_button);
        blockButton = (Button) root.findViewById(R.id.browser_profile_activity_bottom_sheet_layout_block_button);

        buyIncognitoButton.setOnClickListener(v -> onIncognitoClicked());
        chatSheetButton.setOnClickListener(v -> openChat());
        charmSheetButton.setOnClickListener(v -> buyCharm());
        blockButton.setOnClickListener(v -> showBlockDialog());

        // In debug builds only, a long press skips billing and calls handlePurchaseResult(null),
        // which starts a short test session.
        if (App.getAppInfo().isDebug()) {
            buyIncognitoButton.setOnLongClickListener(v -> {
                hideBottomSheet();
                handlePurchaseResult(null);
                return true;
            });
        }

        // The button starts disabled when a session is already running at creation; the incognito
        // listener toggles it afterwards.
        buyIncognitoButton.setEnabled(!incognitoActive);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // toStatus equals itself, so statusChanged is false and the badge is shown again without
        // the fade and bounce animation.
        updateStatus(toStatus);

        // Listeners are registered before the loads start, so results arrive through
        // callbackHandler. Profile and gallery are reloaded on every resume.
        profileRepository.addListener(profileListener, callbackHandler);
        galleryRepository.addListener(galleryListener, callbackHandler);
        incognitoManager.addListener(incognitoListener, callbackHandler);
        incognitoManager.addListener(incognitoIndicator, callbackHandler);

        profileCall = profileRepository.loadUser(profile.getId());
        galleryCall = galleryRepository.loadGalleryImages(profile.getId());
    }

    @Override
    protected void onPause() {
        // Pending loads are cancelled before the listeners are removed, mirroring the order in
        // onResume.
        Cancelables.cancelAll(profileCall, galleryCall);

        profileRepository.removeListener(profileListener);
        galleryRepository.removeListener(galleryListener);
        incognitoManager.removeListener(incognitoListener);
        incognitoManager.removeListener(incognitoIndicator);

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys mirror the ones restored in onCreate.
        outState.putSerializable(STATE_PARAMS, params);
        outState.putSerializable(STATE_FROM_STATUS, fromStatus);
        outState.putSerializable(STATE_TO_STATUS, toStatus);
        outState.putSerializable(STATE_CHARM_MESSAGE, charmMessage);
        outState.putBoolean(STATE_INCOGNITO, incognitoUponEntering);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // PurchaseManager gets the first claim on every result, since both purchase flows start
        // from this activity with request code 44.
        if (purchaseManager.handleActivityResult(requestCode, resultCode, data)) {
            Logger.verbose(TAG, "Purchase was handled for you");
        } else {
            Logger.verbose(TAG, "Purchase should be handled by yourself");
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are handled in order: an open bottom sheet closes first, then an open
        // gallery fragment, then a changed status finishes with a result. For example, entering as
        // Recommended and choosing Favorite leads to exitWithoutChange. Only with nothing pending
        // is the visit registered and the default back used.
        int galleryEntries = getSupportFragmentManager().getBackStackEntryCount();

        if (isBottomSheetExpanded()) {
            callbackHandler.post(this::hideBottomSheet);
        } else if (galleryEntries > 0) {
            SimpleGalleryFragment.dismiss(getSupportFragmentManager());
        } else if (toStatus != null && toStatus != fromStatus) {
            exitWithoutChange();
        } else {
            registerVisit();
            super.onBackPressed();
        }
    }

    /**
     * Finishes through finishWithResult with no block reason, so RESULT_OK is still returned and
     * no reason is written to the repository.
     */
    private void exitWithoutChange() {
        finishWithResult(null);
    }

    /**
     * Cancels the loads, registers the visit and returns RESULT_OK with the trashed-or-blocked
     * flag. For a block, it also writes the launch profile with toStatus and the reason to the
     * repository before finishing.
     */
    private void finishWithResult(UserRelationsService.BlockRequest.BlockReason blockReason) {
        Cancelables.cancelAll(profileCall, galleryCall);

        registerVisit();

        new PendingAction(params, toStatus, blockReason);
        Intent data = new Intent();
        data.putExtra(ChatActivity.RESULT_USER_TRASHED_OR_BLOCKED, userTrashedOrBlocked);

        setResult(Activity.RESULT_OK, data);

        if (blockReason != null) {
            // Update status locally
            RecommendedProfile blockedProfile = params.profile.toBuilder().setStatus(toStatus).build();
            profileRepository.addProfileWithReason(blockedProfile,
                    blockReason,
                    ProfileRepository.ProfileListener.ProfileSource.User);
        }

        finish();
    }

    /**
     * The visit is skipped when incognito is active now, was active at entry, or started while the
     * screen was open, and also for a blocked or removed status. For example, entering without
     * incognito, starting a session and letting it end still skips the visit.
     */
    private void registerVisit() {
        // Check if incognito at start or end
        if (incognitoActive || incognitoUponEntering || toStatus.isBlockedOrRemoved()) {
            Logger.verbose(TAG, "Phew, your profile visit was not registered ;)");
        } else {
            Logger.verbose(TAG, "Registering your profile visit -- go incognito if you don't want this to happen");
            userVisitsService.registerVisit(profile.getId())
                    .enqueue(new SimpleServiceCallback<>());
        }
    }

    /**
     * status must be non-null, since isLikes is called on it. Favorite checks the favorite button,
     * any likes status checks the like button, and everything else checks fakeButton. The group
     * listener unchecks the rest.
     */
    void checkStatusButton(RecommendedProfile.ProfileStatus status) {
        if (status == RecommendedProfile.ProfileStatus.Favorite) {
            favoriteButton.setChecked(true);
        } else if (status.isLikes()) {
            likeButton.setChecked(true);
        } else {
            fakeButton.setChecked(true);
        }
    }

    /**
     * Replaces profile and redraws the header. An avatar click passes position -1, which
     * onImageClick turns into index 0, the avatar itself.
     */
    private void showProfile(RecommendedProfile newProfile, boolean fromActivityResult) {
        this.profile = newProfile;

        avatarView.setOnClickListener(v -> onImageClick(-1, profile.getAvatarUrl()));
        avatarView.setAvatar(profile.getAvatarUrl());
        avatarView.setOnlineStatus(profile.isOnline(), fromActivityResult);
        nameText.setText(profile.getName());
        ageAndCityText.setText(getString(R.string.PROFILE_AGE_CITY_LABEL,
                Integer.toString(profile.getAge()), profile.getCity()));
        descriptionText.setText(profile.getDescription());
    }

    /**
     * This is the single place that applies a status. statusChanged is computed before toStatus is
     * overwritten, so the badge fades out and bounces in only on a real change. A non-displayable
     * status hides the badge.
     */
    private void updateStatus(RecommendedProfile.ProfileStatus newStatus) {
        final boolean statusChanged = toStatus != newStatus;
        toStatus = newStatus;

        // Update status indicator
        if (!toStatus.isDisplayable()) {
            statusLayout.setVisibility(View.GONE);
        } else {
            if (statusChanged) {
                ViewAnimator.fadeOut(statusLayout);
            }

            statusImage.setImageResource(toStatus.imageDrawableResId);
            statusText.setText(toStatus.textResId);

            if (statusChanged) {
                ViewAnimator.bounceIn(statusLayout);
            } else {
                statusLayout.setVisibility(View.VISIBLE);
            }
        }

        // Update action buttons
        boolean showCharm = toStatus.isListed() && !profile.isOpenChat();
        // The three action buttons and the two sheet buttons share these flags. For example, an
        // open-chat profile never shows charm but always shows chat, and call appears only for
        // match or chat statuses.
        boolean showChat = toStatus.isMatchOrChat() || profile.isOpenChat();
        boolean showCall = toStatus.isMatchOrChat();

        charmButton.setVisibility(showCharm ? View.VISIBLE : View.GONE);
        chatButton.setVisibility(showChat ? View.VISIBLE : View.GONE);
        callButton.setVisibility(showCall ? View.VISIBLE : View.GONE);

        // Favoriting is possible only when the entry status was favorite or recommended and the
        // current status is listed.
        favoriteButton.setEnabled(fromStatus.isFavoriteOrRecommended() && toStatus.isListed());

        // Clearing a click listener is permanent for this activity instance: only inflateContent
        // sets the listeners, and nothing restores them later.
        if (toStatus.isLikes()) {
            // Don't allow un-likes
            favoriteButton.setEnabled(false);
            likeButton.setOnClickListener(null);
        } else if (toStatus.isLikeOrFavorite()) {
            // Don't allow reverting from favorites
            favoriteButton.setOnClickListener(null);
        }

        // Trash and block are disabled once the status is Blocked or Removed.
        boolean notTrashedOrBlocked = toStatus != RecommendedProfile.ProfileStatus.Blocked && toStatus != RecommendedProfile.ProfileStatus.Removed;

        trashButton.setEnabled(notTrashedOrBlocked);
        likeButton.setEnabled(!toStatus.isBlockedOrRemoved());

        if (fromStatus.isCharmOrMatch()) {
            // Don't allow un-charmed or un-matched to be re-liked
            likeButton.setOnClickListener(null);
        }

        // Update bottom sheet buttons
        charmSheetButton.setVisibility(showCharm ? View.VISIBLE : View.GONE);
        chatSheetButton.setVisibility(showChat ? View.VISIBLE : View.GONE);
        blockButton.setEnabled(notTrashedOrBlocked);

        // Check the button matching the status
        checkStatusButton(toStatus);
    }

    void showGallery(List<ProfileImage> profileImages) {
        // An empty list hides the gallery and removes its click listener. Otherwise the URLs are
        // copied in list order into galleryUrls before being shown.
        callbackHandler.post(() -> {
            if (profileImages.isEmpty()) {
                gallery.setVisibility(View.GONE);
                gallery.setOnImageClickListener(null);
            } else {
                galleryUrls = new String[profileImages.size()];
                for (int i = 0; i < profileImages.size(); i++) {
                    galleryUrls[i] = profileImages.get(i).imageUrl;
                }
                gallery.setImagesUrls(galleryUrls);
                gallery.setVisibility(View.VISIBLE);
                gallery.setOnImageClickListener(this);
            }
        });
    }

    @Override
    public void onImageClick(int pos, String tag) {
        // The viewer list puts the avatar first and then any loaded gallery URLs. With no gallery
        // loaded, the list holds only the avatar.
        List<String> urls = new ArrayList<>();
        urls.add(profile.getAvatarUrl());

        if (galleryUrls != null) {
            urls.addAll(Arrays.asList(galleryUrls));
        }

        // Pos is zero indexed and pictures should be 1 indexed as avatar is 0 index
        SimpleGalleryFragment.show(getSupportFragmentManager(), R.id.browser_profile_activity_layout, (pos + 1), true, urls.toArray(new String[urls.size()]));
    }

    @Override
    public void onClick(final View view) {
        DialogHelper.FirstActionListener listener = new DialogHelper.FirstActionListener() {
            @Override
            public void onPositive() {
                ((RadioGroup) view.getParent()).check(-1);

                switch (view.getId()) {
                    case R.id.browser_profile_activity_favorite_button:
                        markFavorite();
                        break;

                    case R.id.browser_profile_activity_trash_button:
                        confirmReject();
                        break;

                    case R.id.browser_profile_activity_like_button:
                        markLiked();
                        break;

                    default:
                        Logger.verbose(TAG, "Hm?");
                        break;
                }
            }

            @Override
            public void onNegative() {
                resetStatusOnCancel();
            }
        };

        DialogHelper.FirstActionType type = null;

        switch (view.getId()) {
            case R.id.browser_profile_activity_favorite_button:
                type = DialogHelper.FirstActionType.PROFILE_FAVORITE;
                break;

            case R.id.browser_profile_activity_trash_button:
                type = DialogHelper.FirstActionType.PROFILE_REJECT;
                break;

            case R.id.browser_profile_activity_like_button:
                type = DialogHelper.FirstActionType.PROFILE_LIKE;
                break;
        }

        // Should never happen
        if (type == null) {
            // Only the favorite, trash and like buttons use this listener, so any other id ends
            // here before statusForButton is consulted.
            throw new UnsupportedOperationException("Unsupported button was used");
        }

        if (reactionManager.isFlagSet(type) || statusForButton(view.getId()) == null || statusForButton(view.getId()) == fromStatus) {
            listener.onPositive();
        } else {
            DialogHelper.showFirstActionDialog(this, type, listener);
        }
    }

    /**
     * Maps each status button to the status it applies: favorite to Favorite, trash to Removed,
     * like to Likes. Any other id gives null.
     */
    private RecommendedProfile.ProfileStatus statusForButton(int viewId) {
        RecommendedProfile.ProfileStatus targetStatus = null;

        switch (viewId) {
            case R.id.browser_profile_activity_favorite_button:
                targetStatus = RecommendedProfile.ProfileStatus.Favorite;
                break;

            case R.id.browser_profile_activity_trash_button:
                targetStatus = RecommendedProfile.ProfileStatus.Removed;
                break;

            case R.id.browser_profile_activity_like_button:
                targetStatus = RecommendedProfile.ProfileStatus.Likes;
                break;
        }

        return targetStatus;
    }

    /**
     * A None or Recommended entry with a newer choice re-checks toStatus; any other entry
     * re-checks fromStatus. For example, entering as Likes always re-checks Likes.
     */
    private void resetStatusOnCancel() {
        // Restore the checked button after the first-action dialog was cancelled
        if ((fromStatus == RecommendedProfile.ProfileStatus.None && toStatus != RecommendedProfile.ProfileStatus.None)
                || (fromStatus == RecommendedProfile.ProfileStatus.Recommended && toStatus != RecommendedProfile.ProfileStatus.Recommended)) {
            checkStatusButton(toStatus);
        } else {
            checkStatusButton(fromStatus);
        }
    }

    private void markFavorite() {
        // updateStatus runs first, so toStatus is already Favorite when the launch profile is
        // rebuilt and stored with source User.
        updateStatus(RecommendedProfile.ProfileStatus.Favorite);
        RecommendedProfile newProfile = params.profile.toBuilder().setStatus(toStatus).build();
        profileRepository.addProfile(newProfile, ProfileRepository.ProfileListener.ProfileSource.User);
    }

    private void markLiked() {
        updateStatus(RecommendedProfile.ProfileStatus.Likes);
        RecommendedProfile newProfile = params.profile.toBuilder().setStatus(toStatus).build();
        profileRepository.addProfile(newProfile, ProfileRepository.ProfileListener.ProfileSource.User);
    }

    /**
     * Confirmation is asked only when the current profile status is match or chat. Cancelling
     * re-checks the button for that status.
     */
    private void confirmReject() {
        if (profile.getStatus().isMatchOrChat()) {
            DialogHelper.showOkCancelDialog(this, null,
                    getString(R.string.BROWSE_PROFILE_REJECT_CONFIRM_TITLE),
                    getString(R.string.BROWSE_PROFILE_REJECT_CONFIRM_MESSAGE, profile.getName()),
                    (dialog, which) -> rejectProfile(),
                    getString(R.string.BROWSE_PROFILE_REJECT_CONFIRM_BUTTON),
                    (dialog, which) -> checkStatusButton(profile.getStatus()), null, true);
        } else {
            rejectProfile();
        }
    }

    /**
     * Marks the profile Removed, stores it, and leaves at once. exitWithoutChange passes no block
     * reason, so addProfileWithReason is not used.
     */
    final void rejectProfile() {
        updateStatus(RecommendedProfile.ProfileStatus.Removed);
        userTrashedOrBlocked = true;
        RecommendedProfile newProfile = params.profile.toBuilder().setStatus(toStatus).build();
        profileRepository.addProfile(newProfile, ProfileRepository.ProfileListener.ProfileSource.User);
        exitWithoutChange();
    }

    final void showBlockDialog() {
        DialogHelper.showBlockDialog(this, profile, this);
    }

    @Override
    public void onBlockReason(DialogInterface dialogInterface, UserRelationsService.BlockRequest.BlockReason reason) {
        // The dialog is dismissed first. Then the status becomes Blocked and finishWithResult
        // stores it with the chosen reason.
        dialogInterface.dismiss();
        updateStatus(RecommendedProfile.ProfileStatus.Blocked);
        userTrashedOrBlocked = true;
        finishWithResult(reason);
    }

    final void openChat() {
        // With popOnBack the screen returns through onBackPressed, with its usual status checks,
        // instead of opening a chat. Otherwise a chat is opened only for a profile with a
        // non-blank name.
        if (params.popOnBack) {
            hideBottomSheet();
            onBackPressed();
        } else {
            hideBottomSheet();

            if (!StringUtils.isBlank(profile.getName())) {
                startActivity(ChatActivity.createIntent(this, null, profile, true));
            }
        }
    }

    final void startCall() {
        // Calls require a plus account or an active trial, and a non-blank chat id; with no chat
        // id, nothing happens.
        boolean isPlusOrActiveTrial = App.getSession().getAccount().isPlusOrActiveTrial();

        if (isPlusOrActiveTrial) {
            if (profile != null && !StringUtils.isBlank(profile.getChatId())) {
                startActivity(VoIPConversationActivity.createCallIntent(this, profile, VoIPService.JoinCallRequest.CallType.Audio));
            }
        } else {
            showPlusAccountRequired();
        }
    }

    final void buyCharm() {
        // If the charm SKU is reported as owned, the message dialog opens directly. Otherwise the
        // price dialog comes first. The ownership result is the boolean handed on to
        // showCharmPurchaseDialog.
        boolean iabAvailable = purchaseManager.isOwned("dk.telmemex.app.iap.charm");

        if (!iabAvailable) {
            onLoadingChanged(iabAvailable);
        } else {
            showCharmPurchaseDialog(iabAvailable, null);
        }
    }

    private void onLoadingChanged(boolean isLoading) {
        try {
            // getPrice throws UnknownSkuException when the SKU is not known, which shows the
            // generic error. Confirming passes the price dialog on as after, so it is dismissed
            // together with the message dialog.
            DialogHelper.showCharmMessageBeforeSendDialog(this, profile,
                    purchaseManager.getPrice("dk.telmemex.app.iap.charm"),
                    dialog -> {
                        dialog.dismiss();
                        hideBottomSheet();
                    },
                    dialog -> showCharmPurchaseDialog(isLoading, dialog));
        } catch (PurchaseManager.UnknownSkuException e) {
            showError(TAG, getString(R.string.DEFAULT_ERROR_MESSAGE), e);
        }
    }

    void showCharmPurchaseDialog(boolean isLoading, Dialog after) {
        // The dialog is prefilled with the saved charmMessage. Send stores the new text, closes
        // both dialogs and starts the purchase with request code 44; CharmPurchaseCallback then
        // hands the token to sendCharm.
        DialogHelper.showCharmMessageSendDialog(this, profile, isLoading, charmMessage,
                dialog -> {
                    if (after != null) {
                        after.dismiss();
                    }
                    dialog.dismiss();
                    hideBottomSheet();
                },
                (sendDialog, message) -> {
                    charmMessage = message;
                    if (after != null) {
                        after.dismiss();
                    }
                    sendDialog.dismiss();
                    hideBottomSheet();
                    purchaseManager.purchase(this, 44, "dk.telmemex.app.iap.charm", new CharmPurchaseCallback(this));
                });
    }

    void sendCharm(String purchaseToken) {
        // The request carries the profile id, the saved message and the purchase token, and the
        // screen stays busy until a reply arrives.
        final PurchaseService.CharmRequest req = new PurchaseService.CharmRequest(profile.getId(), charmMessage, purchaseToken);
        final Call<ChatService.ChatRoom> call = purchaseService.sendCharm(req);

        showBusy(true);
        call.enqueue(new ServiceCallback<ChatService.ChatRoom>() {
            @Override
            public void onSuccess(ChatService.ChatRoom result) {
                Logger.info(TAG, "Charm sent successfully, now consuming it");
                // On success the draft is cleared and the SKU consumed even if the screen is
                // finishing. The returned user is added with source Backend only while the screen
                // is alive.
                charmMessage = null;
                purchaseManager.consume("dk.telmemex.app.iap.charm");

                if (!isFinishing()) {
                    hideBusy(true);
                    profileRepository.addProfileFrom(result.user, ProfileRepository.ProfileListener.ProfileSource.Backend);
                }
            }

            @Override
            public void onError(ServiceCallback.ServiceErrorType type, int responseCode, Throwable throwable) {
                if (!isFinishing()) {
                    hideBusy(true);
                }

                Logger.error(TAG, "Send charm failed: " + type, throwable);
                showError(TAG, type, throwable);

                // Only PurchaseInvalid and PurchaseHasAlreadyBeenUsed consume the SKU. Any other
                // error leaves both the SKU and charmMessage untouched.
                switch (type) {
                    case PurchaseInvalid:
                    case PurchaseHasAlreadyBeenUsed:
                        // Consume the charm locally when the backend rejects the purchase
                        purchaseManager.consume("dk.telmemex.app.iap.charm");
                        break;

                    default:
                        // Don't take any action
                        break;
                }
            }
        });
    }

    final void onIncognitoClicked() {
        // An owned incognito SKU skips billing: the stored purchase goes straight to
        // handlePurchaseResult, which consumes it and starts the session.
        boolean iabAvailable = purchaseManager.isOwned("dk.telmemex.app.iap.incognito");

        if (!iabAvailable) {
            showIncognitoDialog();
        } else {
            hideBottomSheet();
            handlePurchaseResult(purchaseManager.getPurchase("dk.telmemex.app.iap.incognito"));
        }
    }

    private void showIncognitoDialog() {
        // As with the charm, a SKU without a known price shows the generic error. Confirming
        // starts billing with request code 44, and IncognitoPurchaseCallback receives the outcome.
        try {
            DialogHelper.showIncognitoDialog(this,
                    purchaseManager.getPrice("dk.telmemex.app.iap.incognito"),
                    dialog -> {
                        dialog.dismiss();
                        hideBottomSheet();
                    },
                    (dialog, which) -> {
                        dialog.dismiss();
                        hideBottomSheet();
                        purchaseManager.purchase(this, 44, "dk.telmemex.app.iap.incognito", new IncognitoPurchaseCallback(this));
                    });
        } catch (PurchaseManager.UnknownSkuException e) {
            showError(TAG, getString(R.string.DEFAULT_ERROR_MESSAGE), e);
        }
    }

    void handlePurchaseResult(Purchase purchase) {
        // A real purchase is consumed before the session starts.
        if (purchase != null) {
            purchaseManager.consume(purchase.getSku());
        }

        // Debug builds can start a short test session without a purchase
        if (purchase == null && App.getAppInfo().isDebug()) {
            // Alternate between two short lengths for testing
            long betterVeryLow = (flipCounter++) % 2 == 0 ? 7 * 1000 : 67 * 1000;
            // flipCounter is post-incremented, so the first debug session gets 7 * 1000, the
            // second 67 * 1000, the third 7 * 1000 again, and so on.
            incognitoManager.startTimer(betterVeryLow);
        } else {
            incognitoManager.startDefault();
        }

        // The success message is shown on both paths.
        showInfo(getString(R.string.BUY_INCOGNITO_FLOW_SUCCESS));
    }

    /**
     * Shows the plus-account notice with a button that opens SubscriptionActivity.
     */
    public void showPlusAccountRequired() {
        showInfo(getString(R.string.ERROR_PLUS_ACCOUNT_REQUIRED),
                getString(R.string.ERROR_PLUS_ACCOUNT_REQUIRED_BUTTON),
                v -> startActivity(SubscriptionActivity.createIntent(this)));
    }
}
