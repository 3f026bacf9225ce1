/*
 * Collects the verification code sent to the phone number in the shared model and checks its
 * length locally. It then sends the code, with the model's country code and national number, to a
 * PhoneVerificationHandler. The result comes back through a listener that is added in onResume and
 * removed in onPause, so outcomes are handled only while the screen is resumed. On success the
 * verification token is stored in the model and the flow moves to the confirmed step; on failure
 * the host shows an error, and too many attempts also pops a fragment.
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
import dk.telmemex.app.analytics.AnalyticsEvents;
import dk.telmemex.app.network.rest.PhoneVerificationHandler;
import dk.telmemex.app.network.rest.PhoneVerificationService;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.ui.widget.SimpleTextWatcher;
import dk.telmemex.app.util.KeyboardUtils;
import dk.telmemex.app.util.SignupErrorNavigator;
import dk.telmemex.app.util.ViewUtils;
import dk.telmemex.app.animation.ViewAnimator;

public class VerifyCodeFragment extends SignupStepFragment {

    private static final String TAG = "SignUpVerifyCodeFragment";

    /**
     * Created once in onCreate, while listeners are attached and removed on each resume and pause.
     */
    private PhoneVerificationHandler verificationController;
    /**
     * Kept so onPause removes the same listener instance that onResume added. A fresh one is built
     * on every resume.
     */
    private PhoneVerificationHandler.Listener verificationCallback;

    EditText codeEditText;
    private Button sendNewCodeButton;
    Button nextButton;

    public static SignupStepFragment newInstance() {
        return new VerifyCodeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhoneVerificationService service = App.getRestClient().getPhoneVerificationService();
        verificationController = new PhoneVerificationHandler(service);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ViewGroup fragmentView = (ViewGroup) inflater.inflate(
                R.layout.sign_up_verify_code_fragment, container, false);

        // Focus the fake field so that the code field is not focused from the start
        getSignupHost().focusFakeField();

        codeEditText = fragmentView.findViewById(R.id.code_edittext);
        sendNewCodeButton = fragmentView.findViewById(R.id.send_new_code_button);
        nextButton = fragmentView.findViewById(R.id.next_button);

        codeEditText.addTextChangedListener(new SimpleTextWatcher() {

            /**
             * When the code length equals 4, hide the keyboard and
             * bring the next button into view.
             */
            @Override
            public void afterTextChanged(Editable editable) {
                // The check uses equality, so it fires when the length reaches exactly four, as
                // when the fourth digit is typed. Pasting text that jumps from three to five
                // characters skips it.
                if (editable.toString().length() == 4) {
                    KeyboardUtils.hideKeyboard(codeEditText);
                    ViewUtils.scrollParentToBottom(nextButton);
                }
            }
        });

        KeyboardUtils.setSubmitListener(codeEditText, new KeyboardUtils.OnSubmitListener() {
            @Override
            public boolean onSubmit(EditText view) {
                KeyboardUtils.hideKeyboard(codeEditText);
                // Keyboard submit takes the same path as tapping next. callOnClick returns true
                // because a click listener is set below.
                return nextButton.callOnClick();
            }
        });

        ViewAnimator.addPressEffect(sendNewCodeButton);
        sendNewCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No new code is requested from this screen; the button only pops a fragment
                // through getCallback().
                getCallback().popFragment();
            }
        });

        ViewAnimator.addPressEffect(nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });

        // In debug builds the field is prefilled with four digits, enough to pass the length
        // check.
        if (App.getAppInfo().isDebug()) {
            ViewUtils.setTextAndMoveCursorToEnd(codeEditText, "1234");
        }

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the two validation callbacks are overridden; every other listener event falls to
        // NoOpListener. The Handler registered with it is created in onResume on the main thread,
        // so it is bound to the main looper.
        verificationCallback = new PhoneVerificationHandler.NoOpListener() {

            /**
             * Phone number verified.
             */
            @Override
            public void onCodeValidated(String countryCode, String phoneNumber, String verificationToken) {
                AnalyticsEvents.logSignUpOtp(true);
                hideBusyState();

                // The token is stored in the shared model before moving on, so later steps can
                // read it.
                getModel().verificationToken = verificationToken;

                goToNextStep();
            }

            /**
             * Phone number verification failed. Notify user & hide progress.
             */
            @Override
            public void onCodeValidationFailed(ServiceCallback.ServiceErrorType errorType, int code, Throwable error) {
                AnalyticsEvents.logSignUpOtp(false);
                hideBusyState();

                // The message text for each case comes from errorType.messageResId.
                switch (errorType) {
                    case InvalidSignupCode:
                        // When user inputs wrong OTP, show the error with a help button
                        getSignupHost().showError(TAG, getString(errorType.messageResId), getString(R.string.SIGNUP_OTP_BUTTON_HELP), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SignupErrorNavigator.showVerificationFailed(getContext());
                            }
                        });
                        break;
                    case ExpiredOTPBecauseTooManyAttempts:
                        // Display a Dialog describing the error
                        getSignupHost().showError(TAG, getString(errorType.messageResId));

                        // Go back to the previous step
                        getCallback().popFragment();
                        break;
                    default:
                        // Any other error type shows its message together with the throwable.
                        getSignupHost().showError(TAG, getString(errorType.messageResId), error);
                }
            }
        };

        // Setup phone verification
        verificationController.addListener(verificationCallback, new Handler());

    }

    @Override
    public void onPause() {
        super.onPause();
        // Once removed, a result arriving while the fragment is paused does not reach this
        // listener.
        verificationController.removeListener(verificationCallback);
    }

    /**
     * Validate string input exists and is valid.
     */
    final void validateAndSubmit() {
        // Empty input is checked first so it gets its own message. For example, "" gives the empty
        // error, "12" the too-short error, and "1234" or "12345" are submitted, since no upper
        // limit applies.
        if (TextUtils.isEmpty(codeEditText.getText().toString())) {
            getSignupHost().showError(TAG, getString(R.string.SIGNUP_OTP_ERROR_EMPTY));
        } else if (codeEditText.getText().toString().length() < 4) {
            getSignupHost().showError(TAG, getString(R.string.SIGNUP_OTP_ERROR_TOO_SHORT));
        } else {
            submitCode();
        }
    }

    private void resetVerification() {
        // Make sure existing validations and requests have been cancelled
        verificationController.cancelValidateCode();
        verificationController.cancelRequestCode();
    }

    /**
     * Send code off for validation and show progress.
     */
    private void submitCode() {
        // Earlier requests are cancelled before the busy state is shown and the new validation is
        // sent.
        resetVerification();

        showBusyState();

        final String countryCode = getModel().countryCode;
        // The model's nationalNumber is what gets passed as the phone number; the model's
        // phoneNumber field is not used here.
        final String phoneNumber = getModel().nationalNumber;
        final String code = codeEditText.getText().toString();

        verificationController.validateCode(countryCode, phoneNumber, code);
    }

    /**
     * Disable user input & illustrate progress.
     */
    private void showBusyState() {
        // The argument true dismisses the keyboard. Inputs are disabled so the code cannot change
        // or be resubmitted while validation runs; both listener outcomes call hideBusyState to
        // undo this.
        getSignupHost().showBusy(true);
        codeEditText.setEnabled(false);
        nextButton.setEnabled(false);
    }

    /**
     * Hide progress and enable user interaction.
     */
    final void hideBusyState() {
        getSignupHost().hideBusy(true);
        codeEditText.setEnabled(true);
        nextButton.setEnabled(true);
    }

    /**
     * Move to the next step of sign up.
     */
    final void goToNextStep() {
        // The host pops the two previous steps before adding VerifyCodeConfirmedFragment, so back
        // does not return to this screen.
        getSignupHost().showStep(VerifyCodeConfirmedFragment.newInstance());
    }
}
