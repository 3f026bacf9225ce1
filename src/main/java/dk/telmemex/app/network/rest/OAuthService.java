/*
 * Obtains tokens from one form-encoded endpoint. A first exchange sends the phone number and a
 * one-time code, and a later one trades a refresh token for new tokens. Both calls carry the
 * AuthType:Hawk header and return the access and refresh tokens in TokenResponse.
 */
package dk.telmemex.app.network.rest;

import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface OAuthService {
    String OTP_ENDPOINT = "/api/v2/Authorization/Token";

    /**
     * GrantType.ACCESS_TOKEN holds "password", the grant type that matches these username and
     * password fields.
     */
    @FormUrlEncoded
    @Headers("AuthType:Hawk")
    @POST(OTP_ENDPOINT)
    Call<TokenResponse> getAccessAndRefreshToken(
            @Field("grant_type") String grantType,
            @Field("username") String countryCodeAndPhoneNumber,
            @Field("password") String magicCode,
            @Field("scope") String instanceId);

    /**
     * GrantType.REFRESH_TOKEN holds "refresh_token", the grant type that matches this
     * refresh_token field.
     */
    @FormUrlEncoded
    @Headers("AuthType:Hawk")
    @POST(OTP_ENDPOINT)
    Call<TokenResponse> refreshTokens(
            @Field("grant_type") String grantType,
            @Field("refresh_token") String refreshToken);

    enum GrantType {
        ACCESS_TOKEN("password"),
        REFRESH_TOKEN("refresh_token");

        public String type;

        GrantType(String type) {
            this.type = type;
        }
    }

    class TokenResponse {
        @SerializedName("access_token")
        public String accessToken;
        @SerializedName("refresh_token")
        public String refreshToken;
    }
}
