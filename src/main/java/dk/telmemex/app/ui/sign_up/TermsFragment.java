/*
 * Final signup step: it shows the terms in a scroll view and, on next, starts signUp on the
 * session manager with the model. Sign-up results come back through the SignupCallback methods.
 * Separately, an OTPManager listener forwards a profile from onTokens to the session manager's
 * onProfileCreated and shows an error from onFailure. Both listeners are added in onResume and
 * removed in onPause. Success reports the model and profile to the host and finishes with a
 * result; failure reports it and shows a message with a help action.
 */
package dk.telmemex.app.ui.sign_up;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.animation.ViewAnimator;
import dk.telmemex.app.manager.OTPManager;
import dk.telmemex.app.manager.SignupManager;
import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.ui.widget.TermsScrollView;
import dk.telmemex.app.util.SignupErrorNavigator;

public class TermsFragment extends SignupStepFragment implements SignupManager.SignupCallback {

    public static SignupStepFragment newInstance() {
        return new TermsFragment();
    }

    /**
     * The session's OTPManager, fetched once in onCreate.
     */
    private OTPManager termsManager;
    /**
     * Kept so that onPause can remove the same adapter that onResume created.
     */
    private OTPManager.OTPListener termsListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        termsManager = App.getSession().getManager().getOtpManager();
    }

    private TermsScrollView termsScrollView;
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.sign_up_terms_fragment, container, false);

        termsScrollView = view.findViewById(R.id.sign_up_terms_fragment_scrollview);
        nextButton = view.findViewById(R.id.next_button);

        // Fading edges show the user that there is more text to scroll.
        termsScrollView.setVerticalFadingEdgeEnabled(true);

        ViewAnimator.addPressEffect(nextButton);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTerms();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Handle successful on-boarding
        getSignupHost().getSessionManager().addListener(this, new Handler());

        // Handle OTP token updates
        termsListener = new OTPManager.OTPListenerAdapter() {
            @Override
            public void onTokens(OwnProfile profile) {
                // Passes the profile from the token update to the session manager's
                // onProfileCreated.
                getSignupHost().getSessionManager().onProfileCreated(profile);
            }

            @Override
            public void onFailure(ServiceCallback.ServiceErrorType errorType, Throwable t) {
                // Hides the busy state that submitTerms showed before displaying the failure.
                getSignupHost().hideBusy(true);
                getSignupHost().showError("SignUpTermsFragment", getString(errorType.messageResId), t);
            }
        };
        termsManager.addListener(termsListener, new Handler());
    }

    @Override
    public void onPause() {
        // Both listeners are removed before super.onPause, so no callbacks reach this fragment
        // once it is paused.
        getSignupHost().getSessionManager().removeListener(this);
        termsManager.removeListener(termsListener);

        super.onPause();
    }

    @Override
    public void onSuccess(OwnProfile profile) {
        getSignupHost().hideBusy(true);
        // The host gets the model and the new profile before the activity finishes with its
        // result.
        getSignupHost().onSignUpSuccess(getSignupHost().getSignUpModel(), profile);
        getSignupHost().finishWithResult();
    }

    @Override
    public void onError(ServiceCallback.ServiceErrorType errorType, int responseCode, Throwable throwable) {
        getSignupHost().hideBusy(true);
        getSignupHost().onSignUpFailure(getSignupHost().getSignUpModel(), errorType, responseCode, throwable);

        // Used when errorType is null; a null type shows DEFAULT_ERROR_MESSAGE, while any other
        // type shows its own messageResId.
        int messageRes = R.string.DEFAULT_ERROR_MESSAGE;
        if (errorType != null) {
            messageRes = errorType.messageResId;
        }

        getSignupHost().showError("SignUpTermsFragment", getString(messageRes),
                getString(R.string.DEFAULT_ERROR_HELP_BUTTON),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SignupErrorNavigator.showProfileFailed(getContext());
                    }
                });
    }

    final void submitTerms() {
        // The busy state is hidden again in onSuccess, in onError or in the OTP onFailure.
        getSignupHost().showBusy(true);
        // The outcome arrives through the listener this fragment added to the session manager in
        // onResume.
        getSignupHost().getSessionManager().signUp(getContext(), getModel());
    }
}
