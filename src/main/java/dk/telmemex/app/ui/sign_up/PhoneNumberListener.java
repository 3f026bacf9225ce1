/*
 * Turns phone verification results into actions on PhoneNumberFragment. On success it logs the
 * event, stores the country code and number reported by the handler in the model, re-enables the
 * controls and shows VerifyCodeFragment. On failure it re-enables the controls and shows an error;
 * UserAlreadyExists also gets a help button.
 */
package dk.telmemex.app.ui.sign_up;

import android.view.View;

import dk.telmemex.app.R;
import dk.telmemex.app.analytics.AnalyticsEvents;
import dk.telmemex.app.network.rest.PhoneVerificationHandler;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.SignupErrorNavigator;

class PhoneNumberListener extends PhoneVerificationHandler.NoOpListener {

    final PhoneNumberFragment fragment;

    PhoneNumberListener(PhoneNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCodeRequested(String countryCode, String phoneNumber) {
        AnalyticsEvents.logSignUpOtpRequested();
        // Stores the values the handler reports back, not the values read from the edit texts.
        fragment.getModel().setCountryCodeAndPhone(countryCode, phoneNumber);
        // Controls are re-enabled before navigating, so they work again if the user comes back to
        // this step.
        fragment.clearBusy();
        fragment.goToNextScreen();
    }

    @Override
    public void onCodeRequestFailed (ServiceCallback.ServiceErrorType errorType, int responseCode, Throwable throwable) {
        // Cleared before the error is shown, so the user can retry after any failure type.
        fragment.clearBusy();

        switch (errorType) {
            case UserAlreadyExists:
                // The help action opens the user-exists screen through SignupErrorNavigator; other
                // error types show the throwable instead of a help action.
                fragment.getSignupHost().showError("SignUpPhoneNumberFragment", fragment.getString(errorType.messageResId),
                          fragment.getString(R.string.COMMON_HELP), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SignupErrorNavigator.showUserExists(fragment.getContext());
                            }
                        });
                break;
            default:
                fragment.getSignupHost().showError("SignUpPhoneNumberFragment", fragment.getString(errorType.messageResId), throwable);
                break;
        }
    }
}
