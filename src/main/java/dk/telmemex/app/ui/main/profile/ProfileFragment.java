/*
 * Shows the signed-in user's own profile: name, age and city, description, avatar or placeholder,
 * an image gallery and a list of profile visits. onCreateView binds the views and starts a gallery
 * fetch whose result goes into a registry shared through the session manager. onResume registers
 * the fragment with the visits manager, that registry and two ServiceCallers, loads visits once,
 * and rebinds the profile; onPause removes every one of those registrations. Changes returned from
 * the settings screen are sent to the server through the ServiceCallers, whose success callbacks
 * switch to the browser screen and signal loading after an animation delay.
 */
package dk.telmemex.app.ui.main.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.manager.ProfileEditRegistry;
import dk.telmemex.app.manager.ProfileVisitsManager;
import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.model.ProfileImage;
import dk.telmemex.app.model.ProfileVisit;
import dk.telmemex.app.model.SearchPreferences;
import dk.telmemex.app.network.rest.ServiceCaller;
import dk.telmemex.app.network.rest.UsersService;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.ui.main.MainFragment;
import dk.telmemex.app.ui.main.browser.BrowserProfileActivity;
import dk.telmemex.app.ui.settings.EditProfileActivity;
import dk.telmemex.app.ui.settings.ImageDeleteListener;
import dk.telmemex.app.ui.settings.SettingsActivity;
import dk.telmemex.app.ui.widget.ExpandableDescriptionView;
import dk.telmemex.app.ui.widget.ProfileVisitsView;
import dk.telmemex.app.ui.widget.SimpleGalleryFragment;
import dk.telmemex.app.ui.widget.SimpleGalleryView;
import dk.telmemex.app.util.BundleUtils;
import dk.telmemex.app.util.Callback;
import dk.telmemex.app.util.ImageUtils;
import dk.telmemex.app.animation.ViewAnimator;
import dk.telmemex.app.logging.Logger;

import java.util.List;

import retrofit2.Call;

/**
 * Implements four listener interfaces so that one fragment receives visit updates, image-deletion
 * notices, taps on visits and taps on gallery images.
 */
public class ProfileFragment extends MainFragment implements ProfileVisitsManager.ProfileVisitsListener, ImageDeleteListener, ProfileVisitsView.OnProfileVisitClickListener, SimpleGalleryView.OnImageClickListener {

    /**
     * Both request codes are matched in onActivityResult to tell which started activity is
     * returning.
     */
    private static final int REQUEST_EDIT_SETTINGS = 802;
    private static final int REQUEST_EDIT_PROFILE = 801;

    private ImageView placeholderImageView;
    private ImageView avatarImageView;
    private TextView nameTextView;
    private TextView ageAndCityTextView;
    private ExpandableDescriptionView descriptionView;

    /**
     * The registry outlives this fragment, so images loaded by one instance are reused by later
     * ones through its replacing flag.
     */
    SimpleGalleryView galleryView;
    ProfileEditRegistry galleryStore;

    private View profileVisitsLayout;
    private ProfileVisitsView profileVisitsView;
    private ProfileVisitsManager profileVisitsManager;

    private Call<List<ProfileImage>> galleryCall;
    /**
     * Set to this when a gallery fetch starts; the fetch callbacks compare against it only to log
     * a mismatch.
     */
    private ProfileFragment currentFragment;

    /**
     * Posts gallery refreshes and the delayed loading signal to the looper of the thread that
     * created the fragment.
     */
    private final Handler handler = new Handler();

    /**
     * Saved in onSaveInstanceState and restored in onCreate, so visits are requested once even
     * when the fragment is recreated.
     */
    private boolean hasLoadedProfileVisits = false;

    /**
     * Its callback is attached in onResume and detached in onPause, so responses are delivered to
     * it only while the fragment is resumed.
     */
    private final ServiceCaller<OwnProfile> searchPreferencesCallHandler = new ServiceCaller<>("SearchPreferenceCallHandler", true);
    private ServiceCaller.ServiceCallback<OwnProfile> searchPreferencesCallback = new ServiceCaller.ServiceCallback<OwnProfile>() {
        @Override
        public void onSuccess(Call<OwnProfile> call, OwnProfile response) {
            // The returned preference range is copied into the session account before the saved
            // message appears.
            App.getSession().getAccount().setPreferenceRange(response.getPreferenceRange());
            getCallback().showInfo(getString(R.string.COMMON_CHANGES_SAVED));

            // false selects the fast animation duration in startAnimatedDelay.
            startAnimatedDelay(false);
        }

        @Override
        public void onError(Call<OwnProfile> call, ServiceCallback.ServiceErrorType type, int errorCode, Throwable t) {
            Logger.error("ProfileFragment", "Error updating search preferences: " + type, t);

            showUnknownError();
        }
    };

    private final ServiceCaller<OwnProfile> myProfileCallHandler = new ServiceCaller<>("MyProfileCallHandler", true);
    private ServiceCaller.ServiceCallback<OwnProfile> myProfileCallback = new ServiceCaller.ServiceCallback<OwnProfile>() {
        @Override
        public void onSuccess(Call<OwnProfile> call, OwnProfile response) {
            getCallback().showInfo(getString(R.string.COMMON_CHANGES_SAVED));

            // true selects the slow animation duration.
            startAnimatedDelay(true);
        }

        @Override
        public void onError(Call<OwnProfile> call, ServiceCallback.ServiceErrorType type, int errorCode, Throwable t) {
            showUnknownError();
        }
    };

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to false when there is no saved state, as on first creation.
        hasLoadedProfileVisits = BundleUtils.getBooleanOr(savedInstanceState, "ProfileFragment.stateHasLoadedProfileVisits", false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both managers must be set before loadGallery, which reads the registry's replacing flag.
        galleryStore = App.getSession().getManager().getListenerRegistry();
        profileVisitsManager = App.getSession().getManager().getProfileVisits();

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.profile_fragment, container, false);

        bindViews(view);
        loadGallery();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // These registrations are paired one for one with the removals in onPause.
        profileVisitsManager.addListener(this);
        galleryStore.addToggleListener(this);

        searchPreferencesCallHandler.addListener(searchPreferencesCallback);
        myProfileCallHandler.addListener(myProfileCallback);

        // Loads visits only the first time; later resumes rely on the listener callbacks to update
        // the layout.
        if (!hasLoadedProfileVisits) {
            profileVisitsManager.load();

            hasLoadedProfileVisits = true;
        }

        // Rebinds on every resume so changes made in the edit or settings screens appear on
        // return.
        bindProfile();
    }

    @Override
    public void onPause() {
        super.onPause();

        profileVisitsManager.removeListener(this);
        galleryStore.removeToggleListener(this);

        searchPreferencesCallHandler.removeListener(searchPreferencesCallback);
        myProfileCallHandler.removeListener(myProfileCallback);

        cancelPendingCalls();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key must match the one read in onCreate or the flag resets to false.
        outState.putBoolean("ProfileFragment.stateHasLoadedProfileVisits", hasLoadedProfileVisits);
    }

    private void bindViews(ViewGroup root) {
        root.findViewById(R.id.profile_fragment_settings_button).setOnClickListener(
                v -> startActivityForResult(SettingsActivity.createIntent(getContext()), REQUEST_EDIT_SETTINGS)
        );
        // The pick button and the avatar both open the edit-profile screen.
        root.findViewById(R.id.profile_fragment_pick_imagebutton).setOnClickListener(v -> openEditProfile());

        placeholderImageView = (ImageView) root.findViewById(R.id.profile_fragment_placeholder_imageview);
        avatarImageView = (ImageView) root.findViewById(R.id.profile_fragment_avatar_imageview);
        nameTextView = (TextView) root.findViewById(R.id.profile_fragment_name_textview);
        ageAndCityTextView = (TextView) root.findViewById(R.id.profile_fragment_age_and_city_textview);
        descriptionView = (ExpandableDescriptionView) root.findViewById(R.id.profile_fragment_description_view);

        avatarImageView.setOnClickListener(v -> openEditProfile());

        galleryView = (SimpleGalleryView) root.findViewById(R.id.profile_fragment_gallery_view);

        profileVisitsLayout = root.findViewById(R.id.profile_fragment_profile_visits_view_layout);
        profileVisitsView = (ProfileVisitsView) root.findViewById(R.id.profile_fragment_profile_visits_view);
        profileVisitsView.setOnProfileVisitClickListener(this);
    }

    /**
     * A null account shows the placeholder and leaves the text fields and gallery untouched. The
     * avatar loads asynchronously: success fades it in over the placeholder, while a load error or
     * a profile without an avatar shows the placeholder.
     */
    private void bindProfile() {
        OwnProfile profile = App.getSession().getAccount();
        if (profile == null) {
            showPlaceholder();
        } else {
            nameTextView.setText(profile.getName());
            ageAndCityTextView.setText(getAgeCityLabel(profile));
            descriptionView.setDescription(profile.getDescription());

            if (profile.hasAvatar()) {
                ImageUtils.loadCircularImage(profile.getAvatarUrl(), avatarImageView, new Callback<Void, Exception>() {
                    @Override
                    public void onSuccess(Void result) {
                        showAvatar();
                    }

                    @Override
                    public void onError(Exception value) {
                        showPlaceholder();
                    }
                });
            } else {
                showPlaceholder();
            }

            refreshGalleryView();
        }
    }

    private void showAvatar() {
        ViewAnimator.fadeOut(placeholderImageView);
        ViewAnimator.fadeIn(avatarImageView);
    }

    private void showPlaceholder() {
        ViewAnimator.fadeIn(placeholderImageView);
        ViewAnimator.fadeOut(avatarImageView);
    }

    private String getAgeCityLabel(OwnProfile profile) {
        // Age is converted to text before formatting, so for age 30 the resource receives "30" and
        // the city as its two arguments.
        return getString(R.string.PROFILE_AGE_CITY_LABEL, Integer.toString(profile.getAge()), profile.getCity());
    }

    final void openEditProfile() {
        startActivityForResult(EditProfileActivity.newIntent(getContext()), REQUEST_EDIT_PROFILE);
    }

    /**
     * Fetches only while the registry's replacing flag is false. onGalleryLoaded sets it, so after
     * one successful load later views reuse the stored images through refreshGalleryView in
     * bindProfile. An error leaves it false, so the next onCreateView fetches again.
     */
    private void loadGallery() {
        if (!galleryStore.replacing) {
            currentFragment = this;
            galleryCall = App.getRestClient().getUserImagesService().getProfileGallery();
            galleryCall.enqueue(new ServiceCallback<List<ProfileImage>>() {
                @Override
                public void onSuccess(List<ProfileImage> images) {
                    // A mismatch is only logged; the images are still applied.
                    if (ProfileFragment.this != currentFragment) {
                        Logger.error("ProfileFragment", "ProfileFragment instances differ, callback instance is likely to be dead!");
                    }

                    onGalleryLoaded(images);
                }

                @Override
                public void onError(ServiceErrorType type, int errorCode, Throwable t) {
                    Logger.error("ProfileFragment", "Error fetching gallery images: " + type + " (" + errorCode + ")", t);

                    if (ProfileFragment.this != currentFragment) {
                        Logger.error("ProfileFragment", "ProfileFragment instances differ, callback instance is likely to be dead!");
                    }

                    showGalleryError();
                }
            });
        }
    }

    private void onGalleryLoaded(List<ProfileImage> images) {
        galleryStore.setImages(images);
        // The flag is set after the images are stored, so a later check that finds it true also
        // finds the images.
        galleryStore.replacing = true;

        refreshGalleryView();
    }

    /**
     * Runs through the handler, so the gallery is read and drawn after the current work finishes.
     * An empty list hides the gallery and clears its click listener, so an empty gallery opens no
     * viewer.
     */
    private void refreshGalleryView() {
        if (galleryView != null) {
            handler.post(() -> {
                List<ProfileImage> images = galleryStore.getImages();
                if (images.isEmpty()) {
                    galleryView.setVisibility(View.GONE);
                    galleryView.setOnImageClickListener(null);
                } else {
                    galleryView.setGalleryImages(images);
                    galleryView.setVisibility(View.VISIBLE);
                    galleryView.setOnImageClickListener(this);
                }
            });
        }
    }

    private void showGalleryError() {
        galleryView.setVisibility(View.GONE);
        // The gallery is hidden in every case, but the message needs an attached fragment to
        // resolve the string and reach the callback.
        if (isAdded()) {
            getCallback().showInfo(getString(R.string.ERROR_UNKNOWN));
        }
    }

    @Override
    public void onImageClick(int imageIndex, String thumbnailUrl) {
        // The viewer array holds the avatar at index 0, so gallery positions shift by one. For
        // example, with 3 images a tap on index 1 builds a 4-entry array and opens position 2,
        // which holds images.get(1).
        final List<ProfileImage> images = galleryStore.getImages();
        final int numImages = images.isEmpty() ? 0 : images.size();

        // The avatar comes first, followed by the gallery images
        String[] imageUrls = new String[numImages + 1];
        imageUrls[0] = App.getSession().getAccount().getAvatarUrl();

        for (int i = 0; i < numImages; i++) {
            imageUrls[i + 1] = images.get(i).imageUrl;
        }

        SimpleGalleryFragment.show(getFragmentManager(), android.R.id.content, imageIndex + 1, true, imageUrls);
    }

    @Override
    public void onVisitsAvailable(List<ProfileVisit> visits, ProfileVisitsManager.ProfileVisitsListener.VisitsState reason) {
        // The visits section is visible only when the list has entries; onVisitsChanged applies
        // the same rule.
        profileVisitsLayout.setVisibility(visits.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onVisitsChanged(DiffUtil.DiffResult diff, List<ProfileVisit> visits) {
        profileVisitsLayout.setVisibility(visits.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onVisitsFailed(ServiceCallback.ServiceErrorType type) {
        // The error type is passed on to the host callback for display.
        getCallback().showError("ProfileFragment", type);
    }

    @Override
    public void onVisitsStateChanged(ProfileVisitsManager.ProfileVisitsListener.VisitsState state) {
    }

    @Override
    public void onProfileVisitClick(ProfileVisit profileVisit) {
        // Opens the visitor's profile in the browser profile screen.
        final BrowserProfileActivity.Params params = new BrowserProfileActivity.Params(profileVisit.profile);
        startActivity(BrowserProfileActivity.newIntent(getContext(), params));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK acts on the result, RESULT_CANCELED does nothing, and any other code
        // shows the generic error. From settings, up to three actions can run: a preferences
        // update, a profile update and an immediate switch to the browser. Each request whose call
        // succeeds also calls startAnimatedDelay.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_EDIT_PROFILE) {
                getCallback().showInfo(getString(R.string.COMMON_CHANGES_SAVED));
            } else if (requestCode == REQUEST_EDIT_SETTINGS) {
                // data is read without a null check, so the settings screen is expected to return
                // an Intent along with RESULT_OK.
                SearchPreferences newPreferences = (SearchPreferences) data.getSerializableExtra(SettingsActivity.EXTRA_NEW_PREFERENCES);
                Boolean hasResetRemoved = data.getBooleanExtra(SettingsActivity.EXTRA_HAS_RESET_REMOVED, false);
                Boolean isOpenChatChanged = data.getBooleanExtra(SettingsActivity.EXTRA_IS_OPEN_CHAT_CHANGED, false);
                Boolean isGenderPreferenceChanged = data.getBooleanExtra(SettingsActivity.EXTRA_IS_GENDER_PREFERENCE_CHANGED, false);

                if (newPreferences != null) {
                    UsersService.SearchPreferencesUpdate updates[] = UsersService.SearchPreferencesUpdate.fromSearchPreferences(newPreferences);
                    Call<OwnProfile> searchPreferencesCall = App.getRestClient().getUsersService().updateSearchPreferences(updates);

                    searchPreferencesCallHandler.request(searchPreferencesCall);
                }

                if (isOpenChatChanged || isGenderPreferenceChanged) {
                    // The profile update is built from the current session account, not from the
                    // result extras.
                    UsersService.ProfileUpdate[] updates = UsersService.ProfileUpdate.fromProfile(App.getSession().getAccount());
                    Call<OwnProfile> myProfileCall = App.getRestClient().getUsersService().updateMyProfile(updates);

                    myProfileCallHandler.request(myProfileCall);
                }

                // A reset switches to the browser at once with the slow delay, without waiting for
                // a server call.
                if (hasResetRemoved) {
                    startAnimatedDelay(true);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // ignored
        } else {
            showUnknownError();
        }
    }

    private void showUnknownError() {
        getCallback().showInfo(getString(R.string.ERROR_UNKNOWN));
    }

    /**
     * Switches to the browser screen immediately, then signals loading after a delay. postDelayed
     * takes milliseconds, so a reset waits animation_duration_slow milliseconds and any other call
     * waits animation_duration_fast.
     */
    private void startAnimatedDelay(boolean reset) {
        getNavigator().showBrowserFragment();

        handler.postDelayed(
                () -> getNavigator().onLoadingChanged(true),
                (reset) ? getResources().getInteger(R.integer.animation_duration_slow) : getResources().getInteger(R.integer.animation_duration_fast)
        );
    }

    /**
     * Called after an image is deleted; the refresh reads the updated list from the registry and
     * hides the gallery if it is now empty.
     */
    @Override
    public void onDelete() {
        refreshGalleryView();
    }
}
