/*
 * Runs phone verification in two steps, both with the AuthType:Hawk header. requestCode asks the
 * server to issue a code for a number, and validateCode sends that code back and receives a
 * phoneNumberValidationToken.
 */
package dk.telmemex.app.network.rest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface PhoneVerificationService {
    @Headers("AuthType:Hawk")
    @POST("/api/v2/PhoneVerification/Create")
    Call<Void> requestCode(@Body RequestCodeRequest body);

    @Headers("AuthType:Hawk")
    @POST("/api/v2/PhoneVerification/Validate")
    Call<PhoneValidationResponse> validateCode(@Body ValidateCodeRequest body);

    class RequestCodeRequest {
        final String phoneCountryCode;
        final String phoneNumber;
        final String scenario;

        /**
         * The boolean picks the scenario string: true sends "NewUser" and false sends
         * "ExistingUser".
         */
        public RequestCodeRequest(String phoneCountryCode, String phoneNumber, boolean signupRequest) {
            this.phoneCountryCode = phoneCountryCode;
            this.phoneNumber = phoneNumber;
            this.scenario = (signupRequest ? "NewUser" : "ExistingUser");
        }
    }

    class ValidateCodeRequest {
        public final String phoneCountryCode;
        public final String phoneNumber;
        public final String verificationCode;

        public ValidateCodeRequest(String phoneCountryCode, String phoneNumber, String verificationCode) {
            this.phoneCountryCode = phoneCountryCode;
            this.phoneNumber = phoneNumber;
            this.verificationCode = verificationCode;
        }
    }

    /**
     * The token returned here fits the phoneNumberValidationToken field that
     * UsersService.CreateUserRequest sends when a user is created.
     */
    class PhoneValidationResponse {
        public String phoneNumberValidationToken;
    }
}
