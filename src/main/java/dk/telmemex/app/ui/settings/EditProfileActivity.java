/*
 * Lets the signed-in user edit their profile: name, description, postal code with a city lookup, a
 * birthday display, an avatar and a photo grid run by ProfileGalleryView. The profile is an
 * immutable OwnProfile that is rebuilt through toBuilder on each change, while the values first
 * read from the session are kept as originals for later comparison. Leaving the screen by back or
 * by the OK action saves. The profile goes to the session, a profile update is sent only if name,
 * description or postal code differ, the avatar is uploaded only if its location changed, and the
 * activity finishes with RESULT_OK only when at least one request was started. Camera and gallery
 * picks pass through a chain of permission requests and come back in onActivityResult, where the
 * grid gets the first chance to handle them.
 */
package dk.telmemex.app.ui.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.manager.ProfileEditRegistry;
import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.network.rest.PostalCodeService;
import dk.telmemex.app.network.rest.UsersService;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.network.rest.callback.ServiceCallback.ServiceErrorType;
import dk.telmemex.app.ui.ToolbarActivity;
import dk.telmemex.app.ui.widget.SimpleTextWatcher;
import dk.telmemex.app.util.BundleUtils;
import dk.telmemex.app.util.Callback;
import dk.telmemex.app.util.Cancelable;
import dk.telmemex.app.util.Cancelables;
import dk.telmemex.app.util.CancellableCallback;
import dk.telmemex.app.util.ImageUtils;
import dk.telmemex.app.util.KeyboardUtils;
import dk.telmemex.app.util.PermissionHelper;
import dk.telmemex.app.util.PermissionUtils;
import dk.telmemex.app.util.SignupErrorNavigator;
import dk.telmemex.app.util.StringUtils;
import dk.telmemex.app.animation.ViewAnimator;
import dk.telmemex.app.logging.Logger;

import java.util.Calendar;
import java.util.Locale;

import okhttp3.MultipartBody;
import retrofit2.Call;

public class EditProfileActivity extends ToolbarActivity implements ItemChangeListener, ActionListener {
    private static final String TAG = "EditProfileActivity";
    /**
     * Permission request codes, matched in onRequestPermissionsResult. The camera path asks for
     * CAMERA and then WRITE_EXTERNAL_STORAGE, and the gallery path asks for READ_EXTERNAL_STORAGE.
     */
    private static final int GALLERY_PERMISSIONS_REQUEST_CODE = 133;
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 135;
    private static final int WRITE_PERMISSIONS_REQUEST_CODE = 134;
    /**
     * Activity request codes. The AVATAR pair is used while pickingAvatar is true and the
     * PLACEHOLDER pair for grid cells; the PLACEHOLDER codes are package-visible so
     * ProfileGalleryView.handleActivityResult can match them.
     */
    private static final int AVATAR_FROM_GALLERY_REQUEST = 821;
    static final int PLACEHOLDER_FROM_GALLERY_REQUEST = 822;
    private static final int AVATAR_FROM_CAMERA_REQUEST = 831;
    static final int PLACEHOLDER_FROM_CAMERA_REQUEST = 832;
    /**
     * Bundle keys shared with ProfileGalleryView.setDataFromSavedInstanceState, which reads back
     * the camera output location and the selected cell.
     */
    static final String STATE_PHOTO_LOCATION = "STATE_PHOTO_LOCATION";
    static final String STATE_GALLERY_INDEX_SELECTED = "STATE_GALLERY_INDEX_SELECTED";
    private static final String STATE_EDITED_PROFILE = "STATE_EDITED_PROFILE";
    /**
     * Bound to the thread that builds the activity. onBackPressed posts through it so the sheet
     * collapses after the current event has been handled.
     */
    private final Handler handler = new Handler();
    public static Intent newIntent(@NonNull Context context) {
        return new Intent(context, EditProfileActivity.class);
    }
    EditText postalCodeEditText;
    EditText cityEditText;
    /**
     * The latest city lookup. A new postal code cancels it, and the retry click checks isExecuted
     * on it.
     */
    Call<PostalCodeService.PostalCodeInfo> postalCodeCall = null;
    private OwnProfile userProfile;
    private EditText descriptionEditText;
    private TextView counterTextView;
    private EditText firstNameEditText;
    private EditText birthdayEditText;
    private View cityProgressBar;
    private View deleteButton;
    private ImageView avatarImageView;
    private ImageView placeholderImageView;
    private ProfileGalleryView galleryView;
    private ProfileEditRegistry galleryManager;
    /**
     * Set by showBottomSheet: true when the sheet was opened from the avatar, false when it was
     * opened from a grid cell. It picks the request code for camera and gallery and makes
     * deleteSelectedPhoto a no-op.
     */
    private boolean pickingAvatar;
    /**
     * Handle to the avatar image preparation started in uploadAvatarIfChanged; onDestroy cancels
     * it.
     */
    private Cancelable subscription;
    /**
     * Reused by updateBirthday to split the birthday into day, month and year.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Session values taken before any saved edits are applied. submitProfile and
     * uploadAvatarIfChanged compare against them to decide which requests to send.
     */
    private String originalName;
    private String originalDescription;
    private String originalAvatarUrl;
    private String originalPostalCode;
    /**
     * While true, the postal code watcher ignores edits. populateViews fills the fields and
     * attaches their listeners only while it is true, and then clears it.
     */
    private boolean initializing = true;
    /**
     * Incremented once for each request the save flow starts. finishWithResult reports RESULT_OK
     * only when it is above zero.
     */
    private int pendingRequestCount = 0;
    private int maxDescriptionLength;

    @Override
    protected void inflateToolbarContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The originals are captured from the session before bindViews and populateViews, so they
        // hold the stored values rather than anything typed or picked. A recreated screen then
        // takes its edits back from the saved state.
        galleryManager = App.getSession().getManager().getListenerRegistry();
        maxDescriptionLength = getResources().getInteger(R.integer.max_profile_text_length);

        inflater.inflate(R.layout.edit_profile_activity, parent);

        userProfile = App.getSession().getAccount();
        originalName = userProfile.getName();
        originalDescription = userProfile.getDescription();
        originalAvatarUrl = userProfile.getAvatarUrl();
        originalPostalCode = userProfile.getPostalCode();
        userProfile = BundleUtils.getSerializableOr(savedInstanceState, STATE_EDITED_PROFILE, userProfile);

        bindViews();

        descriptionEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Shows the characters left. For a limit of 300 with 120 typed it shows 180, and
                // it goes below zero once the text is longer than the limit.
                int currentCodeLength = s.toString().length();
                counterTextView.setText(String.valueOf(maxDescriptionLength - currentCodeLength));
            }
        });

        populateViews();
        // Restores the camera output location and selected cell after recreation. It must run
        // after bindViews, which finds galleryView.
        if (galleryView != null) {
            ((ProfileGalleryView) galleryView).setDataFromSavedInstanceState(savedInstanceState);
        }
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.PROFILE_EDIT_HEADLINE);
    }

    @Override
    public void onBackPressed() {
        // A back press while the sheet is open only closes it. Any other back press starts the
        // save flow, and the activity finishes when that flow ends.
        if (isBottomSheetExpanded()) {
            handler.post(this::hideBottomSheet);
        } else {
            saveProfile();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The grid view and this activity get registry callbacks only while the screen is resumed.
        // refresh redraws the grid from the registry's current cells.
        galleryManager.addToggleListener(galleryView);
        galleryManager.addValueListener(galleryView);
        galleryManager.addSelectionListener(this);
        galleryView.refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removed in the reverse order of onResume, so the registry holds no reference to a paused
        // screen.
        galleryManager.removeToggleListener(galleryView);
        galleryManager.removeValueListener(galleryView);
        galleryManager.removeSelectionListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending avatar preparation only here, so a save goes on while the screen is
        // paused. Its onCancel only logs, so no result is set.
        Cancelables.cancel(subscription);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps in-progress edits in the saved state, not in the session, because
        // inflateToolbarContent takes the originals from the session when the activity is recreated.
        outState.putSerializable(STATE_EDITED_PROFILE, userProfile);
        // Read back through galleryView.setDataFromSavedInstanceState, so a camera result or a
        // delete that arrives after recreation still knows the output location and the chosen
        // cell.
        outState.putString(STATE_PHOTO_LOCATION, galleryView.getPhotoLocationString());
        outState.putInt(STATE_GALLERY_INDEX_SELECTED, galleryView.getGalleryPositionSelected());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_profile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow finishes without saving and without setting a result here.
            // The OK action goes through onBackPressed and so saves.
            case android.R.id.home:
                finish();
                break;
            case R.id.edit_profile_ok_action:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
      /*
       * if request is cancelled, the result arrays are empty.
       */
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted result continues the chain its request belonged to. A denial stops the chain
        // with no message.
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST_CODE:
                if (PermissionUtils.isGranted(Manifest.permission.CAMERA, permissions, grantResults)) {
                    requestStoragePermission();
                }
                break;
            case WRITE_PERMISSIONS_REQUEST_CODE:
                if (PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions, grantResults)) {
                    launchCamera();
                }
                break;
            case GALLERY_PERMISSIONS_REQUEST_CODE:
                if (PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, permissions, grantResults)) {
                    pickFromGallery();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void setupBottomSheetContent(LayoutInflater inflater, FrameLayout bottomSheet) {
        View v = inflater.inflate(R.layout.edit_profile_activity_edit_gallery_bottom_sheet, bottomSheet);

        deleteButton = v.findViewById(R.id.edit_profile_activity_edit_gallery_bottom_sheet_delete_button);
        // The sheet's three buttons act on whatever opened it: deletion is refused for the avatar,
        // and camera or gallery use pickingAvatar to choose the request code.
        deleteButton.setOnClickListener(view -> deleteSelectedPhoto());
        v.findViewById(R.id.edit_profile_activity_edit_gallery_bottom_sheet_camera_button)
         .setOnClickListener(view -> onCameraButtonClick());
        v.findViewById(R.id.edit_profile_activity_edit_gallery_bottom_sheet_gallery_button)
         .setOnClickListener(view -> onGalleryButtonClick());
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        // The sheet is closed for every result, including a cancelled pick.
        hideBottomSheet();

        if (resCode == RESULT_OK) {

            // The grid handles the PLACEHOLDER codes and returns true only when it applied a
            // photo. Anything it declines, such as a placeholder pick with no data, falls to this
            // switch, which handles only the two avatar codes and shows the generic error for any
            // other code.
            if (galleryView == null || !galleryView.handleActivityResult(EditProfileActivity.this, reqCode, data)) {
                switch (reqCode) {
                    case AVATAR_FROM_GALLERY_REQUEST:
                        if (data.getData() != null) {
                            // The picked content URI is resolved to a path, and that path becomes
                            // the avatar location. populateViews then only reloads the image,
                            // because initializing is already false.
                            String avatarPath = ImageUtils.resolveImagePath(EditProfileActivity.this, data.getData());
                            userProfile = userProfile.toBuilder()
                                                     .setAvatarUrl(avatarPath)
                                                     .build();
                            populateViews();
                        }
                        break;
                    case AVATAR_FROM_CAMERA_REQUEST:
                        // The camera wrote to the location that launchCamera stored in the grid
                        // view. That location survives recreation through the saved state.
                        if (galleryView != null && !TextUtils.isEmpty(galleryView.getPhotoLocationString())) {
                            userProfile = userProfile.toBuilder()
                                                     .setAvatarUrl(galleryView.getPhotoLocationString())
                                                     .build();
                            populateViews();
                        }
                        break;
                    default:
                        showError(TAG, getString(R.string.DEFAULT_ERROR_MESSAGE));
                        Logger.error(TAG, "Unexpected reqCode=" + reqCode
                                          + ", resCode=" + resCode
                                          + ", date=" + data);
                }
            }
        }
    }

    private void bindViews() {
        View imageWrapper = findViewById(R.id.edit_profile_activity_image_wrapper);
        imageWrapper.setOnClickListener(view -> onAvatarEditClick());

        avatarImageView = findViewById(R.id.edit_profile_activity_avatar_imageview);
        placeholderImageView = findViewById(R.id.edit_profile_activity_placeholder_imageview);

        galleryView = findViewById(R.id.edit_profile_activity_gallery_view);
        // initGallery needs galleryView bound, and the gallery must be set up before onResume
        // calls refresh.
        initGallery();

        descriptionEditText = findViewById(R.id.edit_profile_activity_description_edittext);
        counterTextView = findViewById(R.id.profile_text_counter);
        firstNameEditText = findViewById(R.id.edit_profile_activity_first_name_edittext);
        postalCodeEditText = findViewById(R.id.edit_profile_activity_postal_code_edittext);
        cityEditText = findViewById(R.id.edit_profile_activity_city_edittext);
        birthdayEditText = findViewById(R.id.edit_profile_activity_birthday_textedit);
        cityProgressBar = findViewById(R.id.edit_profile_activity_city_progressbar);
    }

    private void populateViews() {
        // With no profile only the placeholder is shown, and the fields and their listeners are
        // left as they are.
        if (userProfile == null) {
            showPlaceholder();
        } else {
            if (userProfile.hasAvatar()) {
                Logger.debug(TAG, "Current avatarUrl=" + userProfile.getAvatarUrl());
                // The image loads asynchronously. The avatar fades in only after a successful
                // load, and a failed load falls back to the placeholder.
                ImageUtils.loadCircularImage(userProfile.getAvatarUrl(), avatarImageView, new Callback<Void, Exception>() {
                    @Override
                    public void onSuccess(Void value) {
                        showAvatar();
                    }

                    @Override
                    public void onError(Exception error) {
                        showPlaceholder();
                    }
                });
            } else {
                showPlaceholder();
            }
            // A later call, after an avatar pick, only shows the avatar and keeps what was typed.
            if (!initializing) {
                return;
            }

            // These fields are filled before the postal code watcher is attached, so setting the
            // stored code does not start a city lookup.
            descriptionEditText.setText(userProfile.getDescription());
            firstNameEditText.setText(userProfile.getName());
            postalCodeEditText.setText(userProfile.getPostalCode());
            cityEditText.setText(userProfile.getCity());

            updateBirthday();

            initializing = false;
            // Hides the city spinner, which lookupCity shows again for each lookup.
            ViewAnimator.fadeOut(cityProgressBar);
            postalCodeEditText.setOnFocusChangeListener((view, hasFocus) -> {
                if (!hasFocus) {
                    KeyboardUtils.hideKeyboard(this, view);
                }
            });
            // Attached only on the first call, because later calls return above. Each postal code
            // edit therefore reaches onPostalCodeChanged once.
            postalCodeEditText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!initializing) {
                        onPostalCodeChanged(s.toString());
                    }
                }
            });
            // Retry the city lookup when an earlier lookup left the city empty
            postalCodeEditText.setOnClickListener(view -> {
                // The isExecuted check means a tap retries only after a lookup has been sent. The
                // length check matches the four characters that onPostalCodeChanged requires.
                if (postalCodeCall != null && postalCodeCall.isExecuted()
                        && StringUtils.length(postalCodeEditText) == 4
                        && StringUtils.isBlank(cityEditText)) {
                    onPostalCodeChanged(StringUtils.getTrimmedText(postalCodeEditText));
                }
            });

            KeyboardUtils.setSubmitListener(postalCodeEditText,
                    editText -> KeyboardUtils.hideKeyboard(this, editText));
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

    private void updateBirthday() {
        calendar.setTime(userProfile.getBirthday());
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence month + 1. For example, 5 March 1990 is shown as "05
        // - 03 - 1990".
        String birthday = String.format(Locale.getDefault(), "%02d - %02d - %4d", day, month + 1, year);
        birthdayEditText.setText(birthday);
    }

    private void saveProfile() {
        // Takes the name field's text, with the profile's current name passed as the fallback to
        // StringUtils.getTextOr. The description is trimmed and taken as it is.
        String name = StringUtils.getTextOr(firstNameEditText, userProfile.getName());
        String description = StringUtils.getTrimmedText(descriptionEditText);

        userProfile = userProfile.toBuilder()
                                 .setName(name)
                                 .setDescription(description)
                                 .build();
        // The session receives the edited profile before any request is sent, so it holds the
        // edits even if a request then fails.
        App.getSession().setAccount(userProfile);

        submitProfile();
    }

    final void onAvatarEditClick() {
        // Opening the sheet from the avatar hides delete, and pickingAvatar becomes true.
        deleteButton.setVisibility(View.GONE);
        showBottomSheet(true);
    }

    private void initGallery() {
        galleryView.setupGallery();
    }

    @Override
    public void onItemInserted(int position) {
        // Called by the grid for a tapped cell of view type 0. Delete is offered, and the sheet
        // opens for a grid cell.
        deleteButton.setVisibility(View.VISIBLE);
        showBottomSheet(false);
    }

    @Override
    public void onItemRemoved(int position) {
        // Called by the grid for a tapped cell of view type 1. The sheet opens without delete.
        deleteButton.setVisibility(View.GONE);
        showBottomSheet(false);
    }

    private void submitProfile() {
        // Only name, description and postal code are compared, so a change to the avatar alone
        // skips this request and goes straight to the avatar step.
        if (userProfile.differsFrom(originalName, originalDescription, originalPostalCode)) {
            pendingRequestCount++;
            showBusy(true);

            UsersService.ProfileUpdate[] profileUpdates = UsersService.ProfileUpdate.fromProfile(userProfile);

            App.getRestClient()
               .getUsersService()
               .updateMyProfile(profileUpdates)
               .enqueue(new ServiceCallback<OwnProfile>() {
                   @Override
                   public void onSuccess(OwnProfile response) {
                       // The avatar step runs only after the profile update succeeds. An error
                       // ends the screen through onChanged without trying the avatar.
                       uploadAvatarIfChanged();
                   }

                   @Override
                   public void onError(ServiceErrorType type, int errCode, Throwable exception) {
                       Logger.error(TAG, "Error updating profile: " + type, exception);
                       onChanged();
                   }
               });
        } else {
            uploadAvatarIfChanged();
        }
    }

    private void uploadAvatarIfChanged() {
        // Compared with the location read at start through StringUtils.equalsNullSafe. When the
        // two match, no upload starts, and the result depends on whether the profile update ran.
        if (StringUtils.equalsNullSafe(userProfile.getAvatarUrl(), originalAvatarUrl)) {
            finishWithResult();
        } else {
            pendingRequestCount++;
            showBusy(true);

            // Kept so onDestroy can cancel the image preparation. The upload request starts only
            // after the part is built.
            subscription = ImageUtils.loadImagePart(this, userProfile.getAvatarUrl(), new ImageUtils.CropRotateTaskFactory(), new CancellableCallback<MultipartBody.Part, Throwable>() {
                @Override
                public void onSuccess(MultipartBody.Part file) {
                    // The multipart part is built from the avatar location by
                    // ImageUtils.loadImagePart with a CropRotateTaskFactory. A successful upload
                    // finishes with RESULT_OK, because pendingRequestCount is now above zero.
                    App.getRestClient()
                            .getUsersService()
                            .updateMyProfileAvatar(file)
                            .enqueue(new ServiceCallback<OwnProfile>() {
                                @Override
                                public void onSuccess(OwnProfile response) {
                                    finishWithResult();
                                }

                                @Override
                                public void onError(ServiceErrorType type, int errCode, Throwable exception) {
                                    Logger.error(TAG, "Error updating profile avatar: " + type, exception);
                                    onChanged();
                                }
                            });
                }

                @Override
                public void onError(Throwable exception) {
                    Logger.error(TAG, "Error updating profile avatar", exception);
                    onChanged();
                }

                @Override
                public void onCancel() {
                    Logger.warn(TAG, "Cancelled while updating profile avatar");
                }
            });
        }
    }

    @Override
    public void onChanged() {
        // Every failure in the save flow ends here and finishes with RESULT_CANCELED, even when
        // the profile update before the avatar upload succeeded.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishWithResult() {
        // For example, with only the name changed the count is 1 and the result is RESULT_OK; with
        // nothing changed the count is 0 and the result is RESULT_CANCELED.
        if (pendingRequestCount > 0) {
            hideBusy(false);
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void onPostalCodeChanged(String value) {
        // The old city is cleared at once, so it never stands next to a new code.
        cityEditText.setText(" ");

        // Cancels the earlier lookup before a new one may start.
        if (postalCodeCall != null) {
            postalCodeCall.cancel();
        }

        // Only exactly four characters trigger a lookup. "123" and "12345" clear the city and send
        // nothing.
        if (value.length() == 4) {
            lookupCity(value);
        }
    }

    private void lookupCity(String code) {
        // The spinner is hidden again by applyCity on success or by showCityError on failure.
        ViewAnimator.fadeIn(cityProgressBar);

        postalCodeCall = App.getRestClient()
                            .getPostalCodeService()
                            .get(code);
        postalCodeCall.enqueue(new ServiceCallback<PostalCodeService.PostalCodeInfo>() {
            @Override
            public void onSuccess(PostalCodeService.PostalCodeInfo response) {
                applyCity(response.city, response.postalCode);
            }

            @Override
            public void onError(ServiceErrorType type, int errCode, Throwable exception) {
                showCityError(type, exception);
            }
        });
    }

    private void applyCity(String city, String postalCode) {
        ViewAnimator.fadeOut(cityProgressBar);

        // The profile takes the postal code returned by the service, not the typed text.
        // submitProfile's comparison then sees that code.
        userProfile = userProfile.toBuilder()
                                 .setCity(city)
                                 .setPostalCode(postalCode)
                                 .build();
        cityEditText.setText(city);
    }

    private void showCityError(ServiceErrorType type, Throwable exception) {
        ViewAnimator.fadeOut(cityProgressBar);

        Logger.error(TAG, "Failed requesting city: " + type, exception);
        ViewAnimator.fadeOut(cityProgressBar);
        // An invalid code gets its own message with a help button that opens
        // SignupErrorNavigator's help. Every other error type is shown by the generic handler.
        switch (type) {
            case InvalidZipCode:
                showError(TAG, getString(R.string.SIGNUP_LOCATION_ERROR_INVALID_ZIP_CODE),
                        getString(R.string.SIGNUP_OTP_BUTTON_HELP),
                        view -> SignupErrorNavigator.showHelp(getApplicationContext()));
                break;
            default:
                showError(TAG, type, exception);
                break;
        }
    }

    private void showBottomSheet(boolean picture) {
        pickingAvatar = picture;
        toggleBottomSheet();
    }

    final void deleteSelectedPhoto() {
        // Nothing is removed when the sheet was opened from the avatar or when the selection lies
        // outside the cell list, for example -1 on a fresh start. The sheet still closes.
        if (pickingAvatar || galleryView.getGalleryPositionSelected() < 0
            || galleryView.getGalleryPositionSelected() >= galleryManager.getSectionListeners().size()) {
            hideBottomSheet();
            return;
        }
        galleryView.removeSelectedItem();
        hideBottomSheet();
    }

    final void onCameraButtonClick() {
        requestCameraPermission();
    }

    final void onGalleryButtonClick() {
        requestGalleryPermission();
    }

    private void requestGalleryPermission() {
        // An already granted permission opens the picker at once. Otherwise the picker opens from
        // onRequestPermissionsResult once access is granted.
        switch (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            case PackageManager.PERMISSION_GRANTED:
                pickFromGallery();
                break;
            default:
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                        GALLERY_PERMISSIONS_REQUEST_CODE);
                break;
        }
    }

    private void requestCameraPermission() {
        // The camera path first needs CAMERA and then storage write access, checked in
        // requestStoragePermission. Each missing permission is requested on its own.
        switch (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) {
            case PackageManager.PERMISSION_GRANTED:
                requestStoragePermission();
                break;
            default:
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.CAMERA },
                        CAMERA_PERMISSIONS_REQUEST_CODE);
                break;
        }
    }

    private void requestStoragePermission() {
        switch (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            case PackageManager.PERMISSION_GRANTED:
                launchCamera();
                break;
            default:
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        WRITE_PERMISSIONS_REQUEST_CODE);
                break;
        }
    }

    private void pickFromGallery() {
        // The request code records whether the pick is for the avatar or a grid cell, because
        // pickingAvatar may change before the result arrives.
        startActivityForResult(ImageUtils.createGetContentIntent(),
                (pickingAvatar ? AVATAR_FROM_GALLERY_REQUEST : PLACEHOLDER_FROM_GALLERY_REQUEST));
    }

    private void launchCamera() {
        Intent cameraIntent = PermissionHelper.openCamera(this);
        // When PermissionHelper.openCamera returns null, nothing is launched and the sheet stays
        // as it is.
        if (cameraIntent != null) {
            // Stores the intent's EXTRA_OUTPUT location in the grid view. After the capture,
            // handleActivityResult or the avatar branch reads the photo from there.
            galleryView.setPhotoLocationString(cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
            startActivityForResult(cameraIntent,
                    (pickingAvatar ? AVATAR_FROM_CAMERA_REQUEST : PLACEHOLDER_FROM_CAMERA_REQUEST));
        }
    }
}
