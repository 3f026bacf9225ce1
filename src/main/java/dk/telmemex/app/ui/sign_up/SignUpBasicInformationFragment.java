/*
 * Collects the basic profile for one sign-up step: an avatar photo taken with the camera, a
 * gender, a name, a birthday picked in a date dialog, and a 4-digit postal code whose city is
 * looked up over the network. Each input writes straight into the shared sign-up model from
 * getModel(), and onCreateView reads those values back, so a rebuilt view shows what was entered
 * before. Typing a new 4-digit code makes the watcher call requestCity, and the answer comes back
 * through onSuccess or onError, which reach this fragment only while it is registered with
 * postalCodeHandler between onResume and onPause. onNextClicked checks the avatar, name, birthday,
 * postal code and city in that order, shows the first failure through the sign-up host, and moves
 * to the next step only when every check passes.
 */
package dk.telmemex.app.ui.sign_up;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.animation.ViewAnimator;
import dk.telmemex.app.logging.Logger;
import dk.telmemex.app.model.Gender;
import dk.telmemex.app.network.rest.PostalCodeService;
import dk.telmemex.app.network.rest.ServiceCaller;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.ui.camera.CameraActivity;
import dk.telmemex.app.ui.camera.TrackingState;
import dk.telmemex.app.ui.widget.BrowserTabBar;
import dk.telmemex.app.ui.widget.SimpleTextWatcher;
import dk.telmemex.app.ui.widget.datepicker.DatePickerDialog;
import dk.telmemex.app.util.Callback;
import dk.telmemex.app.util.DateHelper;
import dk.telmemex.app.util.ImageUtils;
import dk.telmemex.app.util.KeyboardUtils;
import dk.telmemex.app.util.SignupErrorNavigator;
import dk.telmemex.app.util.StringUtils;
import dk.telmemex.app.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;

public class SignUpBasicInformationFragment extends SignupStepFragment implements ServiceCaller.ServiceCallback<PostalCodeService.PostalCodeInfo> {

    private static final String TAG = "SignUpBasicInformationFragment";
    /**
     * Matched in onActivityResult to recognise the result of the camera activity that openCamera
     * starts.
     */
    private static final int REQUEST_IMAGE_FROM_CAMERA = 981;

    /**
     * Inclusive age bounds in years, parsed in onCreate from string resources; a non-numeric
     * resource value makes Integer.parseInt throw when the fragment is created.
     */
    private int minimumAge;
    private int maximumAge;

    /**
     * One caller for the whole fragment lifetime: listeners are attached and detached around
     * resume/pause, and any pending request is cancelled in onDestroy.
     */
    private final ServiceCaller<PostalCodeService.PostalCodeInfo> postalCodeHandler = new ServiceCaller<>("GetPostalCodeCallHandler");

    BrowserTabBar genderTabBar;
    /**
     * Tab index of the chosen gender, 0 for Female and 1 for Male; it stays 0 when the model holds
     * no gender.
     */
    int selectedGender = 0;

    EditText nameEditText;
    private EditText birthdayEditText;
    /**
     * Birthday chosen or restored in this fragment; null until the picker sets it or it is copied
     * from the model.
     */
    private Date birthday;

    EditText postalCodeEditText;
    TextView cityTextView;

    private ImageView avatarImageView;
    private View avatarPlaceholder;


    //--------------------------------------------------------------
    // Life-cycle
    //--------------------------------------------------------------

    public static SignupStepFragment newInstance() {
        return new SignUpBasicInformationFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        minimumAge = Integer.parseInt(getString(R.string.SIGNUP_BIRTHDAY_MINIMUM_AGE));
        maximumAge = Integer.parseInt(getString(R.string.SIGNUP_BIRTHDAY_MAXIMUM_AGE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ViewGroup v = (ViewGroup)inflater.inflate(R.layout.sign_up_basic_information_fragment, container, false);
        final View avatarContainer = v.findViewById(R.id.avatar_view_wrapper);
        avatarImageView = v.findViewById(R.id.avatar_view_imageview);
        avatarPlaceholder = v.findViewById(R.id.avatar_view_placeholder_wrapper);
        genderTabBar = v.findViewById(R.id.select_gender_tabbar);
        nameEditText = v.findViewById(R.id.name_edittext);
        final View birthdayWrapper = v.findViewById(R.id.birthday_edittext_wrapper);
        birthdayEditText = v.findViewById(R.id.birthday_edittext);
        final View postalCodeWrapper = v.findViewById(R.id.postal_code_edittext_wrapper);
        postalCodeEditText = v.findViewById(R.id.postal_code_edittext);
        cityTextView = v.findViewById(R.id.city_textview);
        final Button nextButton = v.findViewById(R.id.next_button);

        // Setup avatar
        avatarContainer.setOnClickListener(button -> openCamera());

        // If the avatar exists, use for the avatar preview
        loadAvatar();

        // Gender inputs
        if (getModel().hasAccount()) {
            // Maps the stored gender to its tab index; Unknown only logs and leaves selectedGender
            // at its default of 0.
            switch (getModel().account) {
                case Female:
                    selectedGender = 0;
                    break;
                case Male:
                    selectedGender = 1;
                    break;
                case Unknown:
                    Logger.error(TAG, "Got Unknown gender - Should NEVER happen");

            }
        }

        // Tab clicks write the gender straight into the model; an index other than 0 or 1 only
        // updates selectedGender.
        genderTabBar.setOnTabClickListener((tab, index) -> {
            selectedGender = index;
            switch (index) {
                case 0:
                    getModel().account = Gender.Female;
                    break;
                case 1:
                    getModel().account = Gender.Male;
                    break;
            }
        });
        // Set the default (or previously set) item
        ViewUtils.onGlobalLayoutOnce(genderTabBar, () -> genderTabBar.setCurrentItem(selectedGender));

        // The name is kept in the model's password field; the watcher below stores a trimmed copy
        // after every edit.
        nameEditText.setText(getModel().password);
        nameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                getModel().password = editable.toString().trim();
            }
        });

        // The keyboard's submit action on the name field only hides the keyboard and does not run
        // onNextClicked.
        KeyboardUtils.setSubmitListener(nameEditText, (textView) -> KeyboardUtils.hideKeyboard(nameEditText));

        // Setup birthday picker
        final View.OnClickListener birthdayClickListener = (button) -> {
            KeyboardUtils.hideKeyboard(getActivity());

            // Cleared here so an error from an earlier Next press does not stay visible while the
            // dialog is open.
            getSignupHost().clearErrors(); // Clear any shown validation errors

            // The picker opens 50 ms later on a Handler of the current (UI) thread, after the
            // keyboard hide has been requested, instead of opening inside the click.
            new Handler().postDelayed(this::showDatePicker, 50);
        };
        birthdayEditText.setOnClickListener(birthdayClickListener);
        birthdayWrapper.setOnClickListener(birthdayClickListener);
        // Restoring the birthday into both the text field and the birthday field lets
        // validateBirthday and showDatePicker use it without a new pick.
        if (getModel().hasBirthday()) {
            showBirthday(getModel().birthday);
            birthday = getModel().birthday;
        }

        // Setup postal code and city
        postalCodeEditText.setText(getModel().pinCode);
        // The hint shows only while the field is empty; for example, a null pinCode leaves the
        // text empty, so the city prompt appears as the hint.
        postalCodeEditText.setHint(TextUtils.isEmpty(postalCodeEditText.getText().toString()) ? getString(R.string.SIGNUP_INPUT_CITY) : "");

        // Show the city only for a 4-digit postal code with a known city
        cityTextView.setText(getModel().city);
        // The city is visible only when pinCode is non-null, exactly 4 characters long and the
        // model has a city; a stored "800" keeps it hidden.
        cityTextView.setVisibility(getModel().pinCode != null && getModel().pinCode.length() == 4 && getModel().hasCity() ? View.VISIBLE : View.GONE);

        // Focus hides the city while the user edits; leaving the field shows it again only if the
        // text still equals the stored 4-character code.
        postalCodeEditText.setOnFocusChangeListener((view, focused) -> {
            // As soon as we focus on the Postal Code input, hide the city
            if (focused) {
                cityTextView.setVisibility(View.GONE);
            }
            // If the input matches the stored postal code, restore it and show the city again
            else if (postalCodeEditText.getText().toString().length() == 4 && StringUtils.equalsNullSafe(postalCodeEditText.getText().toString(), getModel().pinCode)) {
                // The watcher is detached around this programmatic setText so it does not run
                // cancelPostalCodeRequest and the hint logic for text the user did not type.
                postalCodeEditText.removeTextChangedListener(postalCodeWatcher);
                postalCodeEditText.setText(getModel().pinCode);
                postalCodeEditText.addTextChangedListener(postalCodeWatcher);

                cityTextView.setText(getModel().city);
                cityTextView.setVisibility(View.VISIBLE);
            }
        });

        // Added only after the setText from the model above, so prefilling a stored code does not
        // start a lookup.
        postalCodeEditText.addTextChangedListener(postalCodeWatcher);

        // Tapping the wrapper or the city moves focus to the postal code input with the cursor at
        // the end, and the focus listener then hides the city.
        final View.OnClickListener cityOnClickListener = (button) -> {
            postalCodeEditText.requestFocus();
            postalCodeEditText.setSelection(postalCodeEditText.getText().toString().length());
            KeyboardUtils.restartKeyboard(postalCodeEditText);
        };
        postalCodeWrapper.setOnClickListener(cityOnClickListener);
        cityTextView.setOnClickListener(cityOnClickListener);

        // Submit button
        ViewAnimator.addPressEffect(nextButton);
        nextButton.setOnClickListener((button) -> onNextClicked());

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Callbacks are delivered through a Handler created on the UI thread, and this fragment is
        // registered only while resumed.
        postalCodeHandler.addListener(this, new Handler());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen also takes down any busy indicator left by an unfinished lookup.
        getCallback().hideBusy(false);
        postalCodeHandler.removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a lookup that is still running so no request outlives the fragment.
        cancelPostalCodeRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_IMAGE_FROM_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // The path of the new photo comes back in the camera activity's result intent
                    // under the IMAGE_URL_EXTRA key.
                    getModel().imagePath = data.getStringExtra("IMAGE_URL_EXTRA");
                    // The token of an earlier upload is cleared so that the new image is the
                    // avatar source from now on.
                    getModel().imageToken = null;
                    // The upload is started through the host, and the preview is then reloaded
                    // from the new imagePath.
                    getSignupHost().uploadAvatar();
                    loadAvatar();
                }
                break;
        }
    }

    //--------------------------------------------------------------
    // Title
    //--------------------------------------------------------------

    @Override
    public String getTitle() {
        return getString(R.string.SIGN_UP_SCREEN_PROFILE);
    }

    //--------------------------------------------------------------
    // dk.telmemex.app.network.rest.ServiceCaller.ServiceCallback
    //--------------------------------------------------------------

    @Override
    public void onSuccess(Call<PostalCodeService.PostalCodeInfo> call, PostalCodeService.PostalCodeInfo result) {
        hideBusyIndicator();

        // The model is updated before setText below, so when the watcher fires for that text it
        // finds the code equal to pinCode and does not start another lookup.
        getModel().pinCode = result.postalCode;
        getModel().city = result.city;

        postalCodeEditText.setText(result.postalCode);

        cityTextView.setText(result.city);
        cityTextView.setVisibility(View.VISIBLE);

        // A successful lookup removes any postal code error that is still on screen.
        getSignupHost().clearErrors();
    }

    @Override
    public void onError(Call<PostalCodeService.PostalCodeInfo> call, ServiceCallback.ServiceErrorType errorCode, int rawErrorCode, Throwable throwable) {
        hideBusyIndicator();

        // A failed lookup drops both values and the shown city, so the postal code must be looked
        // up again before continuing.
        getModel().pinCode = null;
        getModel().city = null;
        cityTextView.setText(null);
        getSignupHost().clearErrors();

        // An invalid zip code shows a help button that opens
        // SignupErrorNavigator.showPostalCodeFailed; any other error shows the message resource
        // tied to its error type together with the throwable.
        switch (errorCode) {
            case InvalidZipCode:
                getSignupHost().showError(TAG, getString(R.string.SIGNUP_LOCATION_ERROR_INVALID_ZIP_CODE), getString(R.string.SIGNUP_OTP_BUTTON_HELP), (view) -> {
                    SignupErrorNavigator.showPostalCodeFailed(getContext());
                });
                break;

            default:
                getSignupHost().showError(TAG, getString(errorCode.messageResId), throwable);
                break;
        }
    }

    //--------------------------------------------------------------
    // Private methods
    //--------------------------------------------------------------

    private void loadAvatar() {
        // If the avatar exists, use for the avatar preview
        if (getModel().hasAvatar()) {
            // On success the placeholder fades out and the image fades in; on failure this is
            // reversed and the avatar is cleared from the model, so onNextClicked then reports a
            // missing avatar.
            ImageUtils.loadCircularImage(getModel().imagePath, avatarImageView, new Callback() {
                @Override
                public void onSuccess(Object result) {
                    handleSuccess((Void)result);
                }

                @Override
                public void onError(Object result) {
                    handleError((Exception)result);
                }

                public void handleSuccess(Void result) {
                    ViewAnimator.fadeOut(avatarPlaceholder);
                    ViewAnimator.fadeIn(avatarImageView);
                }

                public void handleError(Exception exception) {
                    ViewAnimator.fadeIn(avatarPlaceholder);
                    ViewAnimator.fadeOut(avatarImageView);
                    getModel().clearAvatar();
                }
            });
        }
        else {
            ViewAnimator.fadeIn(avatarPlaceholder);
            ViewAnimator.fadeOut(avatarImageView);
        }
    }

    private void onPostalCodeChanged(String postalCode) {
        // Every change cancels the lookup in flight, and a new one starts only for exactly 4
        // characters that differ from the stored code; typing "8000" cancels at "8", "80" and
        // "800" and requests at "8000" unless pinCode is already "8000".
        cancelPostalCodeRequest();

        if (postalCode.length() == 4 && !StringUtils.equalsNullSafe(postalCode, getModel().pinCode)) {
            requestCity(postalCode);
        }
    }

    //--------------------------------------------------------------
    // Postal code watcher
    //--------------------------------------------------------------

    final TextWatcher postalCodeWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Emptying the field wipes both pinCode and city from the model, so entering the same
            // code again later is looked up again instead of being skipped as unchanged.
            if (TextUtils.isEmpty(charSequence.toString())) {
                getModel().pinCode = null;
                getModel().city = null;
                postalCodeEditText.setHint(R.string.SIGNUP_INPUT_CITY);
            }
            else {
                postalCodeEditText.setHint("");
            }
            onPostalCodeChanged(charSequence.toString());
        }
    };

    //--------------------------------------------------------------
    // Request Postal Code
    //--------------------------------------------------------------

    private void requestCity(String postalCode) {
        // The busy indicator is hidden again in onSuccess, onError or onPause, whichever comes
        // first.
        showBusyIndicator();
        
        // Hide the keyboard when we are sending the city request
        KeyboardUtils.hideKeyboard(this);
        
        final PostalCodeService service = App.getRestClient().getPostalCodeService();
        // The call is handed to postalCodeHandler, which reports back through this fragment's
        // onSuccess or onError.
        postalCodeHandler.request(service.get(postalCode));
    }

    private void showBusyIndicator() {
        getSignupHost().showBusy(true);
    }

    private void hideBusyIndicator() {
        getSignupHost().hideBusy(true);
    }

    private void cancelPostalCodeRequest() {
        postalCodeHandler.cancelRequest();
    }

    //--------------------------------------------------------------
    // Helper methods
    //--------------------------------------------------------------

    final void onNextClicked() {
        // Errors are cleared first so that only the message of the first failing check stays
        // visible.
        getSignupHost().clearErrors();

        if (!getModel().hasAvatar()) {
            getSignupHost().showError(TAG, getString(R.string.SIGNUP_AVATAR_NOT_FILLED_ERROR));
        }
        else {
            final String name = nameEditText.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                getSignupHost().showError(TAG, getString(R.string.SIGNUP_NAME_ERROR_MISSING_FIELD));
            }
            else {
                // The name is trimmed and stored again here, in case the watcher's copy differs
                // from the current text.
                getModel().password = name;

                if (validateBirthday()) {

                    // The model's birthday is written only after validateBirthday has accepted it.
                    getModel().birthday = birthday;

                    // Validate postal code and city
                    String postalCode = postalCodeEditText.getText().toString();
                    String city = cityTextView.getText().toString();
                    // A code counts as complete only when it is non-blank and exactly 4 characters
                    // long.
                    if (StringUtils.isBlank(postalCode) || StringUtils.length(postalCode) != 4) {
                        getSignupHost().showError(TAG, getString(R.string.SIGNUP_LOCATION_ERROR_INVALID_ZIP_CODE));
                    }
                    else if (StringUtils.isBlank(city)) {
                        // A blank city means no lookup has succeeded for the current code, since
                        // onError clears the city text.
                        getSignupHost().showError(TAG, getString(R.string.DEFAULT_ERROR_MESSAGE));
                    }
                    else {
                        goToNextStep();
                    }
                }
            }
        }
    }

    /**
     * Falls back to the model's birthday, then checks for a missing date, a future date, the
     * maximum age and the minimum age in that order and returns true only if all of them pass;
     * both bounds are inclusive, so with a minimum of 18 a yearsBetween of 18 passes and 17 fails.
     */
    private boolean validateBirthday() {
        boolean match = false;

        if (birthday == null && getModel().hasBirthday()) {
            birthday = getModel().birthday;
        }

        final Date today = Calendar.getInstance().getTime();
        if (birthday == null) {
            getSignupHost().showError(TAG, getString(R.string.SIGNUP_BIRTHDAY_INVALID_DATE));
        }
        else {

            final int yearsBetween = DateHelper.yearsBetween(birthday, today);
            Logger.verbose(TAG, "Your age is " + yearsBetween);

            // A future date gets its own message before the age bounds are compared.
            if (birthday.after(today)) {
                getSignupHost().showError(TAG, getString(R.string.SIGNUP_BIRTHDAY_FUTURE_DATE_ERROR_MESSAGE));
            }
            else if (yearsBetween > maximumAge) {
                // The message is formatted with the raw resource string of the bound, not the
                // parsed maximumAge.
                getSignupHost().showError(TAG, getString(R.string.SIGNUP_BIRTHDAY_REALLY_OLD_DATE_ERROR_MESSAGE, getString(R.string.SIGNUP_BIRTHDAY_MAXIMUM_AGE)));
            }
            else if (yearsBetween < minimumAge) {
                getSignupHost().showError(TAG, getString(R.string.SIGNUP_BIRTHDAY_MINIMUM_AGE_ERROR_MESSAGE, getString(R.string.SIGNUP_BIRTHDAY_MINIMUM_AGE)));
            }
            else  {
                Logger.verbose(TAG, "Your age and birthday has been accepted!");
                match = true;
            }
        }

        if (!match) {
            Logger.warn(TAG, "Your age and/or birthday has NOT been accepted!");
        }

        return match;
    }

    final void openCamera() {
        // The camera runs in the sign-up tracking state, and its result returns to
        // onActivityResult under REQUEST_IMAGE_FROM_CAMERA.
        startActivityForResult(CameraActivity.createIntent(getContext(), TrackingState.SIGN_UP), REQUEST_IMAGE_FROM_CAMERA);
    }

    final void showDatePicker() {

        // Sets the date the picker opens on: the epoch at noon when nothing is chosen, or the
        // model's birthday ahead of the local birthday field.
        final Calendar cal = Calendar.getInstance();

        if (birthday == null) {
            cal.setTimeInMillis(0); // January 1, 1970
            cal.set(Calendar.HOUR_OF_DAY, 12); // Noon
        }
        else if (getModel().hasBirthday()) {
            cal.setTime(getModel().birthday);
        }
        else {
            cal.setTime(birthday);
        }

        final DatePickerDialog pickerDialog = new DatePickerDialog.DatePickerBuilder()
            .setOnDateSetListener((view, timeInMillis) -> {
                onBirthdaySelected(timeInMillis);
            })
            .setCancelText(getString(R.string.SIGNUP_BIRTHDAY_DATEPICKER_CANCEL))
            .setOkText(getString(R.string.SIGNUP_BIRTHDAY_DATEPICKER_OK))
            .setTitle(getString(R.string.SIGNUP_BIRTHDAY_DATEPICKER_TITLE))
            .setCancelable(true)
            .setHapticFeedback(true)
            .setInitialDate(cal.getTimeInMillis())
            .setToolbarColor(ContextCompat.getColor(getContext(),R.color.button_gradient_middle100))
            .setToolbarBackground(ContextCompat.getDrawable(getContext(), R.drawable.sign_up_datepicker_toolbar_background))
            .setHeaderTextColor(ContextCompat.getColor(getContext(),R.color.default_text_inverted))
            .setDefaultTextColor(ContextCompat.getColor(getContext(),R.color.timetimepicker_default_text_color))
            .setSelectedTextColor(ContextCompat.getColor(getContext(),R.color.timetimepicker_selected_text_color))
            .build();
        // Shown through the host activity's support fragment manager without a tag.
        pickerDialog.show(getActivity().getSupportFragmentManager(), null);
    }

    private void onBirthdaySelected(long timeInMillis) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        // Only the hour is reset to 0, and the minutes, seconds and milliseconds stay as the
        // picker returned them.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        Logger.debug(TAG, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).format(cal.getTime()));
        // Written to both the birthday field and the model, so validation and a reopened picker
        // start from the new date.
        birthday = cal.getTime();
        getModel().birthday = birthday;
        showBirthday(cal.getTime());
    }

    private void showBirthday(Date birthday) {
        // Formats as day, full month name and year in the device locale, for example "5. March
        // 1990" with an English locale.
        final String birthdayString = new SimpleDateFormat("d'.' MMMM yyyy", Locale.getDefault()).format(birthday);
        birthdayEditText.setText(birthdayString);
    }

    private void goToNextStep() {
        // Validation has passed, so the host moves on to the profile text step.
        getSignupHost().showStep(ProfileTextFragment.newInstance());
    }
}
