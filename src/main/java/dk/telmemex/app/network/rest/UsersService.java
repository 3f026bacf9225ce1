/*
 * Handles the own account: creating it at sign-up, logging in, fetching other users, updating the
 * profile and search preferences, uploading avatars and deleting the account. Profile and
 * preference changes go out as arrays of replace operations, each with a path and a value, PATCHed
 * to the users endpoint. The create and sign-up avatar calls carry the AuthType:Hawk header.
 */
package dk.telmemex.app.network.rest;

import android.annotation.SuppressLint;

import dk.telmemex.app.model.GenderPreference;
import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.model.SearchPreferences;
import dk.telmemex.app.ui.sign_up.SignupModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface UsersService {
    String USERS_ENDPOINT = "/api/v2/Users";

    @Headers("AuthType:Hawk")
    @POST(USERS_ENDPOINT)
    Call<OwnProfile> create(@Body CreateUserRequest createUserRequest);

    @HTTP(method = "DELETE", path = USERS_ENDPOINT, hasBody = true)
    Call<Void> delete(@Body DeleteUserRequest deleteUserRequest);

    /**
     * Both PATCH calls hit the same endpoint and differ only in the type of operation they send.
     */
    @PATCH(USERS_ENDPOINT)
    Call<OwnProfile> updateMyProfile(@Body ProfileUpdate[] profileExtract);

    @PATCH(USERS_ENDPOINT)
    Call<OwnProfile> updateSearchPreferences(@Body SearchPreferencesUpdate[] searchPreferencesUpdates);

    @Multipart
    @POST(USERS_ENDPOINT + "/ProfileImageAvatar")
    Call<OwnProfile> updateMyProfileAvatar(@Part MultipartBody.Part imageData);

    /**
     * A plain GET on the users endpoint returns the own profile.
     */
    @GET(USERS_ENDPOINT)
    Call<OwnProfile> login();

    @GET(USERS_ENDPOINT + "/{userid}")
    Call<RecommendedProfile> getUser(@Path("userid") String userId);

    @GET(USERS_ENDPOINT + "/{userid}/OnlineStatus")
    Call<Object> getOnlineStatus(@Path("userid") String userId);

    /**
     * The sign-up avatar upload returns an imageToken that CreateUserRequest can send as
     * profileImageToken, along with an image URL and analysis text.
     */
    @Headers("AuthType:Hawk")
    @Multipart
    @POST(USERS_ENDPOINT + "/SignUpProfileImageAvatar")
    Call<ImageUploadResponse> updateMySignUpProfileAvatar(@Part MultipartBody.Part imageData);

    /* Helper classes */

    enum DeleteReason {
        MetSomeone,
        TakingABreak,
        DidNotMeetAnyone,
        Other,
    }

    /**
     * reasons starts as an empty list, so it is never null on a fresh request.
     */
    class DeleteUserRequest {
        public List<DeleteReason> reasons = new ArrayList<>();
        public String otherReasonMessage;
    }

    class SearchPreferencesUpdate {
        public final String op;
        public String path;
        public int value;

        public SearchPreferencesUpdate(String path, int value) {
            this.op = "replace";
            this.path = path;
            this.value = value;
        }

        /**
         * Always builds three operations. For example, minimumAge 25 becomes op "replace", path
         * "/MinimumAge", value 25, and MaximumAge and MaximumDistance follow the same way.
         */
        public static SearchPreferencesUpdate[] fromSearchPreferences(SearchPreferences searchPreferences) {
            return new SearchPreferencesUpdate[]{
                    new SearchPreferencesUpdate("/MinimumAge", searchPreferences.minimumAge),
                    new SearchPreferencesUpdate("/MaximumAge", searchPreferences.maximumAge),
                    new SearchPreferencesUpdate("/MaximumDistance", searchPreferences.maximumDistance)};
        }
    }

    /**
     * Same shape as SearchPreferencesUpdate but with a string value; the boolean constructor turns
     * true into "true".
     */
    class ProfileUpdate {
        public final String op;
        public String path;
        public String value;

        public ProfileUpdate(String path, String value) {
            this.op = "replace";
            this.path = path;
            this.value = value;
        }

        public ProfileUpdate(String path, boolean value) {
            this.op = "replace";
            this.path = path;
            this.value = Boolean.toString(value);
        }

        /**
         * Sends five fields at once, each as a full replace: name, postal code, description, the
         * open-chat flag as "true" or "false", and the gender preference by its enum name.
         */
        public static ProfileUpdate[] fromProfile(OwnProfile profile) {
            return new ProfileUpdate[]{
                    new ProfileUpdate("/Name", profile.getName()),
                    new ProfileUpdate("/PostalCode", profile.getPostalCode()),
                    new ProfileUpdate("/Description", profile.getDescription()),
                    new ProfileUpdate("/OpenChat", profile.isOpenChat()),
                    new ProfileUpdate("/GenderPreference", profile.getGenderPreference().name())
            };
        }
    }

    class CreateUserRequest {
        public String gender;
        public String genderPreference;
        public String phoneCountryCode;
        public String phoneNumber;
        public String phoneNumberValidationToken;
        public String postalCode;
        public String name;
        public String description;
        public String birthday;
        public String profileImageToken;

        /**
         * Private, so instances come only from fromSignUpForm.
         */
        private CreateUserRequest() {
        }

        /**
         * The lint suppression covers the SimpleDateFormat built without an explicit Locale.
         */
        @SuppressLint("SimpleDateFormat")
        public static CreateUserRequest fromSignUpForm(SignupModel signupModel) {
            CreateUserRequest createUserRequest = new CreateUserRequest();
            createUserRequest.gender = signupModel.account.name();
            // Every new account starts with the OppositeGender preference regardless of the form;
            // ProfileUpdate can change it later through "/GenderPreference".
            createUserRequest.genderPreference = GenderPreference.OppositeGender.name();
            createUserRequest.phoneCountryCode = signupModel.countryCode;
            createUserRequest.phoneNumber = signupModel.nationalNumber;
            createUserRequest.name = signupModel.password;
            createUserRequest.description = signupModel.middleName;
            // Formats with a literal T and Z; for example, 5 March 1990 at 00:00 local time
            // becomes "1990-03-05T00:00:00.000Z".
            createUserRequest.birthday = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(signupModel.birthday);
            createUserRequest.postalCode = signupModel.pinCode;
            createUserRequest.phoneNumberValidationToken = signupModel.verificationToken;
            createUserRequest.profileImageToken = signupModel.imageToken;
            return createUserRequest;
        }
    }

    /**
     * Reply to the sign-up avatar upload; imageAnalysis holds a description and a suggestion about
     * the image.
     */
    class ImageUploadResponse {
        public String imageToken;
        public String imageUrl;
        public ImageAnalysis imageAnalysis;

        class ImageAnalysis {
            public String description;
            public String suggestion;
        }
    }
}
