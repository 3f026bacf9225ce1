/*
 * Collects a country code and phone number, checks the number, saves both in the shared signup
 * model and asks PhoneVerificationHandler to send a verification code. The handler is built once
 * in onCreate and outlives view recreation. A PhoneNumberListener is attached in onResume and
 * detached in onPause, so this fragment only hears results while it is resumed. The listener calls
 * back into clearBusy and goToNextScreen, which moves on to VerifyCodeFragment. The keyboard
 * submit action and the next button both end in submit().
 */
package dk.telmemex.app.ui.sign_up;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.animation.ViewAnimator;
import dk.telmemex.app.network.rest.PhoneVerificationHandler;
import dk.telmemex.app.network.rest.PhoneVerificationService;
import dk.telmemex.app.ui.widget.SimpleTextWatcher;
import dk.telmemex.app.util.KeyboardUtils;
import dk.telmemex.app.util.StringUtils;
import dk.telmemex.app.util.ViewUtils;

public class PhoneNumberFragment extends SignupStepFragment {

    public static SignupStepFragment newInstance() {
        return new PhoneNumberFragment();
    }

    private PhoneVerificationHandler verificationClient;
    /**
     * Kept so that onPause can remove the same instance that onResume added; a new instance
     * replaces it on each resume.
     */
    private PhoneVerificationHandler.Listener verificationCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PhoneVerificationService phoneVerificationService =
                App.getRestClient().getPhoneVerificationService();

        verificationClient = new PhoneVerificationHandler(phoneVerificationService);
    }

    private EditText countryCodeEdit;
    EditText phoneNumberEdit;
    Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.sign_up_phonenumber_fragment, container, false);

        getSignupHost().hideToolbar();
        countryCodeEdit = view.findViewById(R.id.country_code_edittext);
        phoneNumberEdit = view.findViewById(R.id.phonenumber_edittext);
        nextButton = view.findViewById(R.id.next_button);

        // Restore model
        countryCodeEdit.setText(getString(R.string.PLUS_PLACEHOLDER, getModel().countryCode));
        // Putting the cursor at the end lets the user keep typing after the restored digits.
        ViewUtils.setTextAndMoveCursorToEnd(phoneNumberEdit, getModel().phoneNumber);

        phoneNumberEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Hide the keyboard once exactly eight characters have been entered.
                if (s.toString().length() == 8) {
                    // This runs only when the length becomes exactly 8. Typing the eighth digit of
                    // "12345678" triggers it, but a ninth digit makes the length 9 and does not
                    // trigger it again.
                    KeyboardUtils.hideKeyboard(phoneNumberEdit);
                    // Scrolls so the next button is visible once the keyboard is gone.
                    ViewUtils.scrollParentToBottom(nextButton);
                }
            }
        });

        KeyboardUtils.setSubmitListener(phoneNumberEdit, new KeyboardUtils.OnSubmitListener() {
            @Override
            public boolean onSubmit(EditText editText) {
                KeyboardUtils.hideKeyboard(phoneNumberEdit);
                // Sends the keyboard submit through the button's click listener, so both paths run
                // submit(). callOnClick returns true because the listener set below is already
                // attached before any submit can happen.
                return nextButton.callOnClick();
            }
        });

        ViewAnimator.addPressEffect(nextButton);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        verificationCallback = new PhoneNumberListener(this);
        // A Handler created here is bound to the looper of the thread running onResume, so
        // verification callbacks are posted there and may touch views.
        verificationClient.addListener(verificationCallback, new Handler());
    }

    @Override
    public void onPause() {
        super.onPause();

        // After this point, results of a request still in flight are no longer delivered to this
        // fragment's listener.
        verificationClient.removeListener(verificationCallback);
    }

    @Override
    public String getTitle() {
        return getString(R.string.SIGN_UP_SCREEN_PHONE_NUMBER);
    }

    final void submit() {
        // validate input
        String countryCode = countryCodeEdit.getText().toString().replaceAll("\\+", "");
        String phoneNumber = phoneNumberEdit.getText().toString();

        // Empty input is checked first and then length, so "1234567" (7 characters) gets the
        // too-short error. No upper length limit is checked here.
        if (TextUtils.isEmpty(phoneNumber)) {
            getSignupHost().showError("SignUpPhoneNumberFragment", getString(R.string.SIGNUP_PHONE_ERROR_EMPTY));
            phoneNumberEdit.requestFocus();
            return;
        } else if (phoneNumber.length() < 8) {
            getSignupHost().showError("SignUpPhoneNumberFragment", getString(R.string.SIGNUP_PHONE_ERROR_TOO_SHORT));
            phoneNumberEdit.requestFocus();
            return;
        }

        // The edit text shows the code as "+45", which becomes "45" once every '+' is removed. If
        // that and the number both match the model, nothing is reset and the rest of the model is
        // kept; any difference clears it first.
        if (!StringUtils.equalsNullSafe(getModel().countryCode, countryCode)
                || !StringUtils.equalsNullSafe(getModel().phoneNumber, phoneNumber)) {
            // Input changed; reset the model.
            getModel().reset();
        }

        // Save user input to model
        getModel().countryCode = countryCode;
        getModel().phoneNumber = phoneNumber;

        startVerification(countryCode, phoneNumber);
    }

    private void startVerification(String countryCode, String phoneNumber) {
        // Any earlier code request is cancelled before the new one starts.
        cancelVerification();
        // Disables the number field and the next button until PhoneNumberListener calls clearBusy,
        // so repeated taps cannot start more requests meanwhile.
        setBusy();

        verificationClient.requestCode(countryCode, phoneNumber, true);
    }

    private void setBusy() {
        getSignupHost().showBusy(true);
        phoneNumberEdit.setEnabled(false);
        nextButton.setEnabled(false);
    }

    /**
     * Package-private so that PhoneNumberListener can re-enable the controls after either success
     * or failure.
     */
    final void clearBusy() {
        getSignupHost().hideBusy(true);
        phoneNumberEdit.setEnabled(true);
        nextButton.setEnabled(true);
    }

    private void cancelVerification() {
        verificationClient.cancelRequestCode();
    }

    /**
     * Called by PhoneNumberListener once the code has been requested.
     */
    final void goToNextScreen() {
        getSignupHost().showStep(VerifyCodeFragment.newInstance());
    }
}
