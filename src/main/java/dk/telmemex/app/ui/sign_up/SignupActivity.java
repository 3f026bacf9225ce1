/*
 * Hosts the multi-step sign-up flow. Step fragments are swapped into one scroll container and
 * share a single SignupModel, which this activity creates or restores in onCreate and saves in
 * onSaveInstanceState. Steps reach the activity through SignupHost to show the next step, upload
 * the avatar or report the outcome. On success it resets the app, carrying the tokens just issued
 * across the reset, then stores the new login and profile; finishWithResult ends the flow with
 * RESULT_OK. Leaving early goes through a confirmation dialog that logs the user's choice.
 */
package dk.telmemex.app.ui.sign_up;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.analytics.AnalyticsEvents;
import dk.telmemex.app.manager.SignupManager;
import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.model.PhoneIdentity;
import dk.telmemex.app.network.rest.UsersService;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.ui.BaseActivity;
import dk.telmemex.app.ui.widget.dialog.DialogHelper;
import dk.telmemex.app.util.BundleUtils;
import dk.telmemex.app.util.CancellableCallback;
import dk.telmemex.app.util.ExtrasHelper;
import dk.telmemex.app.util.ImageUtils;
import dk.telmemex.app.character.BasicMuppetFactory;
import dk.telmemex.app.character.MuppetFactory;
import dk.telmemex.app.logging.Logger;

import java.io.Serializable;

import okhttp3.MultipartBody;
import retrofit2.Call;

public class SignupActivity extends BaseActivity implements SignupHost {
    private static final String TAG = "SignupActivity";
    /**
     * Bundle key under which the whole SignupModel is saved and restored across recreation.
     */
    private static final String INSTANCE_STATE_SIGN_UP_MODEL = "SignupActivity.stateSignUpModel";

    /**
     * Read in onCreate, which falls back to false when the intent lacks the extra.
     */
    private static final String EXTRA_CREATE_MUPPET = "SignupActivity.argCreateMuppet";

    /**
     * Creates the launch intent.
     *
     * @param isCreateMuppet If true Sign up model will be initialised as a {@link
     *                       BasicMuppetFactory} created muppet.
     */
    public static Intent createIntent(Context context, boolean isCreateMuppet) {
        Intent i = new Intent(context, SignupActivity.class);
        ExtrasHelper.putBoolean(i, EXTRA_CREATE_MUPPET, isCreateMuppet);
        return i;
    }

    private ScrollView stepContainer;

    private boolean isCreatingMuppet;
    private SignupModel signUpModel;
    /**
     * Holds only the latest avatar upload so onDestroy can cancel it. Each new upload replaces the
     * reference.
     */
    private Call<UsersService.ImageUploadResponse> avatarUploadCall;
    private SignupManager sessionManager;
    /**
     * Steps focus this view through focusFakeField to keep focus off their input fields.
     */
    private View fakeFocusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both the manager and the model are set before super.onCreate, so they exist by the time
        // the base class's creation work runs.
        sessionManager = App.getSession().getManager().getSignupManager();
        isCreatingMuppet = ExtrasHelper
                .getBoolean(this, EXTRA_CREATE_MUPPET, false);

        // A model saved in onSaveInstanceState takes priority over a fresh one, so entered data
        // survives recreation. When no saved model comes back, such as on first launch, a new one
        // is built.
        signUpModel = (SignupModel) BundleUtils.getSerializableOr(savedInstanceState, INSTANCE_STATE_SIGN_UP_MODEL, (Serializable) null);
        if (signUpModel == null) {
            signUpModel = createSignUpModel(this, isCreatingMuppet);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void inflateContent(LayoutInflater layoutInflater, ViewGroup contentContainer, Bundle savedInstanceState) {
        layoutInflater.inflate(R.layout.signup_activity, contentContainer);

        fakeFocusView = findViewById(R.id.fake_focus);
        stepContainer = findViewById(R.id.signup_activity_step_fragment_container);

        // After recreation the fragment manager brings back the earlier steps itself. The first
        // step is added only when none exist, because adding it again would stack a duplicate.
        if (isFragmentStackEmpty()) {
            Logger.debug(TAG, "FragmentManager is empty; Adding initial Fragment");
            // Only this first step passes skipBackstack as true. Later steps come through
            // showStep(fragment), which passes false.
            showStep(PhoneNumberFragment.newInstance(), true);
        } else {
            final int fragments = getSupportFragmentManager().getBackStackEntryCount();
            Logger.warn(TAG, "FragmentManager already contains " + fragments + " Fragment(s); NOT adding any initial Fragment.");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an expanded bottom sheet and runs the normal back handling only when
        // no sheet is open.
        if (isBottomSheetExpanded()) {
            hideBottomSheet();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads the model back under the same key.
        outState.putSerializable(INSTANCE_STATE_SIGN_UP_MODEL, signUpModel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is null when no avatar upload was started. Cancelling stops an upload that is
        // still in flight when the activity goes away.
        if (avatarUploadCall != null) {
            avatarUploadCall.cancel();
        }
    }

    @Override
    protected boolean usesGenderTheme() {
        return false;
    }

    @Override
    public boolean isOnboardingExempt() {
        return true;
    }

    @Override
    public boolean shouldConfirmExit() {
        return true;
    }

    /**
     *
     * Cancel signup - are you sure?
     *
     * This confirms exiting from sign up.
     */
    @Override
    protected boolean confirmBackNavigation(final String screen, final DialogInterface.OnClickListener listener) {
        // The screen name goes to both analytics events. Only the confirm button forwards to the
        // caller's listener, so declining just logs the choice and leaves the user on the current
        // step.
        DialogHelper.showOkCancelDialog(
                this,
                null,
                getString(R.string.SIGNUP_CANCEL_SIGNUP),
                getString(R.string.SIGNUP_CANCEL_SIGNUP_DESCRIPTION),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsEvents.logSignUpDismissAccepted(screen); // Yes, cancel
                        listener.onClick(dialog, which);
                    }
                },
                getString(R.string.SIGNUP_CANCEL_SIGNUP_YES),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsEvents.logSignUpDismissCancelled(screen); // No, continue
                    }
                },
                getString(R.string.SIGNUP_CANCEL_SIGNUP_NO),
                true);

        // Always prevent default action if we're showing a dialog, by returning true
        return true;
    }

    @Override
    public SignupModel getSignUpModel() {
        return signUpModel;
    }

    @Override
    public boolean popFragment() {
        return popFragment(false);
    }

    @Override
    public boolean popFragment(boolean removeFromBackStack) {
        return super.popFragment(removeFromBackStack);
    }

    @Override
    public void showStep(SignupStepFragment fragment) {
        // Steps requested by fragments are added with skipBackstack false, so they go on the back
        // stack and back can return to them.
        showStep(fragment, false);
    }

    @Override
    public SignupManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Order matters: the access token (clientId) and refresh token (cloudId) just fetched for the
     * new account are read before the reset, because reset(All)
     * clears the session and preferences. They are written back afterwards, and the phone identity
     * and profile are set only after the reset so it does not wipe them.
     */
    @Override
    public void onSignUpSuccess(SignupModel model, OwnProfile ownProfile) {
        // Get clientId before session resets
        String clientId = App.getSession().getManager().getOtpManager().getAccessToken();
        String cloudId = App.getPreferences().getRefreshToken();

        // Reset App
        App.getInstance().reset(App.ResetScope.All);

        // Set clientId on newly cleared session
        App.getSession().getManager().getOtpManager().setAccessToken(clientId);
        App.getPreferences().setRefreshToken(cloudId);

        App.getPreferences().setLogin(new PhoneIdentity(
                model.countryCode,
                model.nationalNumber,
                model.account));

        App.getSession().setAccount(ownProfile);

        // Logged only after the tokens, login and profile are in place.
        AnalyticsEvents.logSignUpCompleted(true);
    }

    @Override
    public void onSignUpFailure(SignupModel model, ServiceCallback.ServiceErrorType errorType, int msgId, Throwable e) {
        // Only the analytics event is recorded. The model, error type, message id and throwable
        // are not used here.
        AnalyticsEvents.logSignUpCompleted(false);
    }

    @Override
    public void finishWithResult() {
        // RESULT_OK tells the launching activity that the flow completed, before this activity
        // closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void uploadAvatar() {

        // Works in two stages. loadImagePart turns the model's imagePath into a multipart part
        // using a crop-and-rotate task factory, then sendAvatar uploads it. Failures in either
        // stage are only logged, so sign-up can go on without an image token.
        ImageUtils.loadImagePart(
                this,
                getSignUpModel().imagePath,
                new ImageUtils.CropRotateTaskFactory(),
                new CancellableCallback<MultipartBody.Part, Throwable>() {
                    @Override
                    public void onSuccess(MultipartBody.Part result) {
                        sendAvatar(result);
                    }

                    @Override
                    public void onError(Throwable error) {
                        onAvatarError(error);
                    }

                    @Override
                    public void onCancel() {
                        Logger.debug(TAG, "Cancelled image uploading");
                    }

                    public void sendAvatar(MultipartBody.Part data) {
                        // The call is kept in avatarUploadCall so onDestroy can cancel it.
                        avatarUploadCall = App.getRestClient().getUsersService().updateMySignUpProfileAvatar(data);
                        avatarUploadCall.enqueue(new ServiceCallback<UsersService.ImageUploadResponse>() {
                            @Override
                            public void onSuccess(UsersService.ImageUploadResponse data) {
                                // The server's image token goes onto the shared model for later
                                // steps. On failure the model's imageToken is left as it was.
                                getSignUpModel().imageToken = data.imageToken;
                            }

                            @Override
                            public void onError(ServiceCallback.ServiceErrorType errorType, int code, Throwable error) {
                                Logger.error(TAG, "Error while uploading avatar image during sign up: " + errorType, error);
                            }
                        });
                    }

                    public void onAvatarError(Throwable error) {
                        Logger.error(TAG, "Error while processing avatar image bytes", error);
                    }
                });
    }

    @Override
    public void hideToolbar() {
        // Steps show no action bar; a theme that gives the window one has it hidden here.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public ScrollView getStepContainer() {
        return stepContainer;
    }

    @Override
    public void focusFakeField() {
        // Focus moves only if the fake_focus view accepts focus.
        fakeFocusView.requestFocus();
    }

    private void showStep(SignupStepFragment stepFragment, boolean skipBackstack) {
        // Drop the two previous steps from the back stack
        if (stepFragment instanceof VerifyCodeConfirmedFragment) {
            popFragment(true);
            popFragment(true);
        }

        // Drop the previous step from the back stack
        if (stepFragment instanceof SignUpBasicInformationFragment) {
            popFragment(true);
        }

        showFragment(stepFragment, R.id.signup_activity_step_fragment_container, skipBackstack);
    }

    private SignupModel createSignUpModel(Context context, boolean isCreatingMuppet) {
        // Creating-muppet mode takes a Human model from BasicMuppetFactory. Otherwise the result
        // is an empty SignupModel holding only its default country code.
        return isCreatingMuppet
                ? new BasicMuppetFactory().createMuppet(context, MuppetFactory.MuppetType.Human, null)
                : new SignupModel();
    }
}
