/*
 * Second login step: takes the one-time code for the number chosen in PhoneNumberFragment and
 * drives it through three services. PhoneVerificationHandler validates the code. On success
 * OTPManager requests tokens, its onStart callback starts LoginManager.login, and onLoginSuccess
 * opens the main screen. All three listeners are attached in onResume and detached in onPause, so
 * they are registered only while the fragment is resumed. setBusy locks the form while a request
 * runs, and each failure callback calls clearBusy.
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
import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.manager.LoginManager;
import dk.telmemex.app.manager.OTPManager;
import dk.telmemex.app.network.rest.PhoneVerificationHandler;
import dk.telmemex.app.network.rest.PhoneVerificationService;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.ui.widget.SimpleTextWatcher;
import dk.telmemex.app.util.KeyboardUtils;
import dk.telmemex.app.util.ViewUtils;
import dk.telmemex.app.animation.ViewAnimator;

public class OtpFragment extends BaseLoginFragment implements LoginManager.LoginCallback {

    /**
     * Argument keys under which newInstance stores the country code and phone number for
     * onCreateView.
     */
    private static final String COUNTRY_CODE_ARG = "COUNTRY_CODE_ARG";
    private static final String PHONE_NUMBER_ARG = "PHONE_NUMBER_ARG";

    private PhoneVerificationHandler verificationClient;

    private PhoneVerificationHandler.Listener callback;

    private LoginManager loginManager;
    private OTPManager.OTPListener otpListener;

    OTPManager otpManager;

    /**
     * Package-private so OtpEditorListener can hide the keyboard from the field and click the
     * button.
     */
    EditText codeField;
    Button nextButton;
    private Button resendButton;

    private String countryCode;
    private String phoneNumber;

    public OtpFragment() {
    }

    public static OtpFragment newInstance(String countryCode, String phoneNumber) {
        Bundle args = new Bundle();
        args.putString(COUNTRY_CODE_ARG, countryCode);
        args.putString(PHONE_NUMBER_ARG, phoneNumber);
        OtpFragment fragment = new OtpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.login_otp_fragment, container, false);
        // Missing arguments leave these null; they are passed unchanged to validateCode.
        this.countryCode = getArguments().getString(COUNTRY_CODE_ARG, null);
        this.phoneNumber = getArguments().getString(PHONE_NUMBER_ARG, null);
        bindViews(root);
        getListener().focusFakeField();
        // Set up login, OTP and phone verification
        this.loginManager = App.getSession().getManager().getLoginManager();
        this.otpManager = App.getSession().getManager().getOtpManager();
        PhoneVerificationService service = App.getRestClient().getPhoneVerificationService();
        this.verificationClient = new PhoneVerificationHandler(service);
        return root;
    }

    @Override public void onResume() {
        super.onResume();
        // A new anonymous callback is built on each resume and removed on pause. A validated code
        // does not clear busy, because the flow continues into the token request and login, whose
        // listeners clear it on failure.
        this.callback = new PhoneVerificationHandler.NoOpListener() {
            @Override public void onCodeValidated(String countryCode, String phoneNumber, String code) {
                otpManager.requestTokensNoCallback(countryCode, phoneNumber, code);
            }
            @Override public void onCodeValidationFailed(ServiceCallback.ServiceErrorType errorType, int errorCode, Throwable exception) {
                clearBusy();
                switch (errorType) {
                    case InvalidSignupCode:
                        // Shows the error with a help button that opens the verification-failed
                        // screen.
                        getCallback().showError("LoginOTPFragment", getString(errorType.messageResId), getString(R.string.SIGNUP_OTP_BUTTON_HELP), OtpErrorHelpClickListener.create(OtpFragment.this));
                        break;
                    case ExpiredOTPBecauseTooManyAttempts:
                        getCallback().showError("LoginOTPFragment", getString(errorType.messageResId));
                        getCallback().popFragment(); // Go back to the phone number step
                        break;
                    default:
                        getCallback().showError("LoginOTPFragment", getString(errorType.messageResId), exception);
                        break;
                }
            }
        };
        // new Handler() binds to the looper of the calling thread, here the main thread that runs
        // onResume.
        this.verificationClient.addListener(this.callback, new Handler());
        this.loginManager.addListener(this, new Handler());
        this.otpListener = new OTPManager.OTPListenerAdapter() {
            @Override public void onStart() {
                // Login is started from OTPManager's onStart callback rather than directly after
                // validation.
                loginManager.login();
            }
            @Override public void onRefreshFailure(ServiceCallback.ServiceErrorType errorType, Throwable exception) {
                clearBusy();
                getCallback().showError("LoginOTPFragment", errorType, exception);
            }
        };
        this.otpManager.addListener(this.otpListener, new Handler());
    }

    @Override public void onPause() {
        super.onPause();
        this.verificationClient.removeListener(this.callback);
        this.loginManager.removeListener(OtpFragment.this);
        // The OTP listener is nulled after removal, so a repeated onPause skips it.
        if (this.otpListener != null) {
            this.otpManager.removeListener(this.otpListener);
            this.otpListener = null;
        }
    }

    /**
     * Busy is not cleared on success because openMainScreen finishes the login activity.
     */
    @Override public void onLoginSuccess(OwnProfile user) {
        AnalyticsEvents.logLogInOtp(true);
        getListener().openMainScreen();
    }

    /**
     * Every login failure logs a false analytics result, unlocks the form and shows the error.
     */
    @Override public void onLoginError(ServiceCallback.ServiceErrorType errorType, int errorCode, Throwable exception) {
        AnalyticsEvents.logLogInOtp(false);
        clearBusy();
        getCallback().showError("LoginOTPFragment", errorType, exception);
    }

    private void bindViews(ViewGroup root) {
        codeField = root.findViewById(R.id.code_edittext);
        nextButton = root.findViewById(R.id.next_button);
        resendButton = root.findViewById(R.id.send_new_code_button);

        codeField.addTextChangedListener(new SimpleTextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                // Reaching exactly four characters only hides the keyboard and scrolls to the next
                // button; submitting still needs a tap or the keyboard action.
                if (s.toString().length() == 4) {
                    KeyboardUtils.hideKeyboard(codeField);
                    ViewUtils.scrollParentToBottom(nextButton);
                }
            }
        });
        KeyboardUtils.setSubmitListener(codeField, OtpEditorListener.create(this));

        nextButton.setOnClickListener(OtpNextClickListener.create(this));
        ViewAnimator.addPressEffect(nextButton);
        resendButton.setOnClickListener(OtpResendClickListener.create(this));
        ViewAnimator.addPressEffect(resendButton);
        // Debug builds prefill the field with 1234.
        if (App.getAppInfo().isDebug()) {
            ViewUtils.setTextAndMoveCursorToEnd(codeField, "1234");
        }
    }

    /**
     * Checks run in order. Empty text shows LOGIN_OTP_ERROR_EMPTY, and fewer than four characters,
     * for example "12", shows LOGIN_OTP_ERROR_TOO_SHORT. Anything longer, such as "12345", is sent
     * for validation after the form is locked.
     */
    final void submitCode() {
        if (TextUtils.isEmpty(codeField.getText().toString())) {
            getCallback().showError("LoginOTPFragment", getString(R.string.LOGIN_OTP_ERROR_EMPTY));
        } else if (codeField.getText().toString().length() < 4) {
            getCallback().showError("LoginOTPFragment", getString(R.string.LOGIN_OTP_ERROR_TOO_SHORT));
        } else {
            setBusy();
            this.verificationClient.validateCode(this.countryCode, this.phoneNumber, codeField.getText().toString());
        }
    }

    /**
     * Disables the field and both buttons so no second validation or resend starts while one is
     * pending.
     */
    private void setBusy() {
        getCallback().showBusy(true);
        codeField.setEnabled(false);
        nextButton.setEnabled(false);
        resendButton.setEnabled(false);
    }

    /**
     * Not private because the anonymous listeners built in onResume call it on every failure path.
     */
    final void clearBusy() {
        getCallback().hideBusy(true);
        codeField.setEnabled(true);
        nextButton.setEnabled(true);
        resendButton.setEnabled(true);
    }
}
