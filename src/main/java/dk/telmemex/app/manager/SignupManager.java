/*
 * Drives sign-up in up to two network steps. When the form has no image token, the avatar at
 * imagePath is loaded through ImageUtils with a CropRotateTaskFactory and uploaded, and the
 * returned token is written into the form. The profile is then created, and on success token
 * retrieval is handed to the OTP manager along with the new profile. Every failure along the way
 * goes through onProfileError, which logs and dispatches a SignupFailure. Success is reported only
 * when onProfileCreated is called, which dispatches a SignupSuccess to SignupCallback listeners.
 */
package dk.telmemex.app.manager;

import android.content.Context;

import dk.telmemex.app.App;
import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.network.rest.UsersService;
import dk.telmemex.app.network.rest.callback.CancellableCall;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.network.rest.callback.ServiceCallback.ServiceErrorType;
import dk.telmemex.app.ui.sign_up.SignupModel;
import dk.telmemex.app.util.Cancelable;
import dk.telmemex.app.util.CancellableCallback;
import dk.telmemex.app.util.ImageUtils;
import dk.telmemex.app.util.ListenerRegistry;
import dk.telmemex.app.util.StringUtils;
import dk.telmemex.app.logging.Logger;

import okhttp3.MultipartBody;
import retrofit2.Call;

/**
 * Manager for handling the complete sign-up flow.
 */
public class SignupManager extends ListenerRegistry<SignupManager.SignupCallback> {

    private final ManagerRegistry managers;
    private final UsersService usersService;

    /**
     * Set only by createProfile, to the profile-creation call; the avatar upload call is not
     * stored here.
     */
    private Cancelable pendingCall;

    protected SignupManager(ManagerRegistry managers, UsersService usersService) {
        super("SignupManager");

        this.managers = managers;
        this.usersService = usersService;
    }

    /**
     * context is used only when an image has to be loaded.
     */
    public void signUp(final Context context, final SignupModel signupModel) {
        if (!StringUtils.isBlank(signupModel.imageToken)) {
            // create profile without uploading an image
            createProfile(signupModel);
        } else {
            // process and upload the avatar, then create profile
            ImageUtils.loadImagePart(context,
                    signupModel.imagePath,
                    new ImageUtils.CropRotateTaskFactory(),
                    new CancellableCallback() {

                @Override
                public void onError(Object data) {
                    onImageError((Throwable) data);
                }

                @Override
                public void onSuccess(Object data) {
                    // The callback's data is cast, so ImageUtils must deliver a MultipartBody.Part
                    // on success and a Throwable on error.
                    uploadAvatar((MultipartBody.Part) data);
                }

                public void uploadAvatar(MultipartBody.Part bytes) {
                    // The upload goes through App.getRestClient() instead of the usersService
                    // field, and its Call is not stored.
                    App.getRestClient().getUsersService().updateMySignUpProfileAvatar(bytes)
                            .enqueue(new ServiceCallback<UsersService.ImageUploadResponse>() {
                                @Override
                                public void onSuccess(UsersService.ImageUploadResponse response) {
                                    // use the token of the uploaded avatar
                                    signupModel.imageToken = response.imageToken;

                                    // send the rest of the fields
                                    createProfile(signupModel);
                                }

                                @Override
                                public void onError(final ServiceErrorType errorType, int errorMessage, Throwable cause) {
                                    Logger.error("SignupManager", "Error while uploading avatar image during sign up: " + errorType, cause);
                                    onProfileError(errorType, errorMessage, cause);
                                }
                            });
                }

                public void onImageError(Throwable cause) {
                    Logger.error("SignupManager", "Error while processing avatar image bytes", cause);
                    // A local image failure is reported with a null error type and code -1,
                    // together with its throwable.
                    onProfileError(null, -1, cause);
                }

                @Override
                public void onCancel() {
                    Logger.debug("SignupManager", "Cancelled image uploading");
                    // error code reported for a cancelled upload
                    onProfileError(null, 778899, null);
                }
            });
        }
    }

    private void createProfile(SignupModel signupModel) {
        // The request is built from the whole form, including the image token set by the upload
        // step when that step ran.
        UsersService.CreateUserRequest request = UsersService.CreateUserRequest.fromSignUpForm(signupModel);

        Call<OwnProfile> call = usersService.create(request);
        call.enqueue(new ServiceCallback<OwnProfile>() {
            @Override
            public void onSuccess(OwnProfile profile) {
                // Tokens are requested with the country code, national number and verification
                // token taken from the form; the saved profile is handed on to onTokens.
                managers.getOtpManager().requestTokens(signupModel.countryCode,
                        signupModel.nationalNumber,
                        signupModel.verificationToken,
                        profile);
            }

            @Override
            public void onError(ServiceErrorType errorType, int errorMessage, Throwable cause) {
                // Profile-creation errors reach listeners the same way as upload errors; only the
                // logging differs, since upload errors are logged twice.
                onProfileError(errorType, errorMessage, cause);
            }
        });

        // The call is wrapped after enqueue so the creation call can be cancelled through the
        // Cancelable interface.
        pendingCall = new CancellableCall<>(call);
    }

    /**
     * Logs with the error type, which may be null, then dispatches the failure.
     */
    private void onProfileError(ServiceErrorType errorType, int errorMessage, Throwable cause) {
        Logger.error("SignupManager", "Failed creating profile: " + errorType, cause);
        dispatchEvent(SignupFailure.create(errorType, errorMessage, cause));
    }

    /**
     * Public entry that reports success; the profile passed in is delivered unchanged through
     * SignupSuccess.
     */
    public void onProfileCreated(OwnProfile profile) {
        Logger.info("SignupManager", "Create profile success!");
        dispatchEvent(SignupSuccess.create(profile));
    }

    public interface SignupCallback {

        void onSuccess(OwnProfile profile);

        void onError(ServiceErrorType errorType, int errorMessage, Throwable e);
    }
}
