/*
 * Contract through which sign-up step fragments reach their activity: the shared model, step
 * navigation, the session manager, outcome callbacks, avatar upload, layout helpers, and busy and
 * error display. SignupActivity implements it.
 */
package dk.telmemex.app.ui.sign_up;

import android.view.View;
import android.widget.ScrollView;

import dk.telmemex.app.manager.SignupManager;
import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.network.rest.callback.ServiceCallback;

public interface SignupHost {
    SignupModel getSignUpModel();

    /**
     * SignupActivity adds the fragment to the back stack, after any pops that step needs.
     */
    void showStep(SignupStepFragment fragment);

    void onSignUpSuccess(SignupModel model, OwnProfile ownProfile);

    void onSignUpFailure(SignupModel model, ServiceCallback.ServiceErrorType errorType, int msgId, Throwable e);

    SignupManager getSessionManager();

    void finishWithResult();

    void uploadAvatar();

    ScrollView getStepContainer();

    void focusFakeField();

    void hideToolbar();

    void clearErrors();

    void showBusy(boolean dismissKeyboard);

    void hideBusy(boolean restoreKeyboard);

    void showError(String tag, String message);

    void showError(String tag, String message, String buttonText, View.OnClickListener clickListener);

    void showError(String tag, String message, Throwable throwable);

}
