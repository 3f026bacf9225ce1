/*
 * First login step: collects a phone number, prefilled from the saved login when one exists, with
 * a country code field preset from PLUS_PLACEHOLDER and 45. Submitting checks the length, locks
 * the form and asks PhoneVerificationHandler to send a code. On success the callback shows
 * OtpFragment with the cleaned country code and the number; on failure it unlocks the form and
 * shows the error. The callback is attached in onResume and detached in onPause.
 */
package dk.telmemex.app.ui.login;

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
import dk.telmemex.app.analytics.AnalyticsEvents;
import dk.telmemex.app.network.rest.PhoneVerificationHandler;
import dk.telmemex.app.network.rest.PhoneVerificationService;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.ui.widget.SimpleTextWatcher;
import dk.telmemex.app.util.KeyboardUtils;
import dk.telmemex.app.util.ViewUtils;
import dk.telmemex.app.animation.ViewAnimator;

public class PhoneNumberFragment extends BaseLoginFragment {

    private PhoneVerificationHandler verificationClient;

    private PhoneVerificationHandler.Listener callback;

    private EditText countryCodeField;
    /**
     * Package-private so PhoneNumberEditorListener can hide the keyboard from the field and click
     * the button.
     */
    EditText phoneNumberField;
    Button nextButton;

    public PhoneNumberFragment() {
    }

    public static PhoneNumberFragment newInstance() {
        return new PhoneNumberFragment();
    }

    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.login_fragment, container, false);
        bindViews(root);
        // Asks the host to move focus onto its fake_focus view.
        getListener().focusFakeField();
        // Set up phone verification
        PhoneVerificationService service = App.getRestClient().getPhoneVerificationService();
        this.verificationClient = new PhoneVerificationHandler(service);
        return root;
    }

    @Override public void onResume() {
        super.onResume();
        // Rebuilt on each resume; the OtpFragment is shown with addToBackStack false before the
        // form is unlocked.
        this.callback = new PhoneVerificationHandler.NoOpListener() {
            @Override public void onCodeRequested(String countryCode, String phoneNumber) {
                AnalyticsEvents.logLogInOtpRequested();
                getListener().showLoginFragment(OtpFragment.newInstance(countryCode, phoneNumber), false);
                clearBusy();
            }
            @Override public void onCodeRequestFailed(ServiceCallback.ServiceErrorType errorType, int errorCode, Throwable exception) {
                clearBusy();
                getCallback().showError("LoginFragment", getString(errorType.messageResId), exception);
            }
        };
        // The Handler is created on the main thread running onResume, whose looper it uses.
        this.verificationClient.addListener(this.callback, new Handler());
    }

    @Override public void onPause() {
        super.onPause();
        this.verificationClient.removeListener(this.callback);
    }

    private void bindViews(ViewGroup root) {
        countryCodeField = root.findViewById(R.id.country_code_edittext);
        phoneNumberField = root.findViewById(R.id.phonenumber_edittext);
        nextButton = root.findViewById(R.id.next_button);
        countryCodeField.setText(getString(R.string.PLUS_PLACEHOLDER, "45"));
        nextButton.setOnClickListener(PhoneNumberClickListener.create(this));
        ViewAnimator.addPressEffect(nextButton);
        phoneNumberField.addTextChangedListener(new SimpleTextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                // Exactly eight characters hides the keyboard and scrolls to the next button
                // without submitting.
                if (s.toString().length() == 8) {
                    KeyboardUtils.hideKeyboard(phoneNumberField);
                    ViewUtils.scrollParentToBottom(nextButton);
                }
            }
        });
        KeyboardUtils.setSubmitListener(phoneNumberField, PhoneNumberEditorListener.create(this));
        // A null saved login leaves the field empty.
        if (getListener().getSavedLogin() != null) {
            ViewUtils.setTextAndMoveCursorToEnd(phoneNumberField, getListener().getSavedLogin().phoneNumber);
        }
    }

    /**
     * An empty number, or one shorter than eight characters such as "1234567", shows the matching
     * error and returns focus to the field. Eight or more characters are sent.
     */
    final void submitPhoneNumber() {
        String phoneNumber = phoneNumberField.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            getCallback().showError("LoginFragment", getString(R.string.LOGIN_PHONE_ERROR_EMPTY));
            phoneNumberField.requestFocus();
        } else if (phoneNumber.length() < 8) {
            getCallback().showError("LoginFragment", getString(R.string.LOGIN_PHONE_ERROR_TOO_SHORT));
            phoneNumberField.requestFocus();
        } else {
            setBusy();
            // Removes every plus sign, so "+45" becomes "45"; other characters are kept.
            String countryCode = countryCodeField.getText().toString().replaceAll("\\+", "");
            this.verificationClient.requestCode(countryCode, phoneNumber, false);
        }
    }

    /**
     * While a code request runs, all three inputs are disabled so the number cannot change or be
     * sent twice; clearBusy in both callbacks re-enables them.
     */
    private void setBusy() {
        getCallback().showBusy(true);
        countryCodeField.setEnabled(false);
        phoneNumberField.setEnabled(false);
        nextButton.setEnabled(false);
    }

    private void clearBusy() {
        getCallback().hideBusy(true);
        countryCodeField.setEnabled(true);
        phoneNumberField.setEnabled(true);
        nextButton.setEnabled(true);
    }
}
