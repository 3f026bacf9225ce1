/*
 * Fetches lists of profiles: recommendations sized by pageSize, favorites and likes, each answered
 * as a ProfilesPage. The favorites and likes calls come with and without a continuationToken. The
 * form without a token asks for the first page, and the token in the reply leads to the next.
 */
package dk.telmemex.app.network.rest;

import com.google.gson.annotations.SerializedName;

import dk.telmemex.app.model.RecommendedProfile;

import java.util.Collection;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UserListsService {
    String LIKES_ENDPOINT = "/api/v2/Likes";
    String FAVORITES_ENDPOINT = "/api/v2/Favorites";
    String USER_RECOMMENDATIONS_ENDPOINT = "/api/v2/UserRecommendations";

    @GET(USER_RECOMMENDATIONS_ENDPOINT)
    Call<ProfilesPage> getRecommendations(@Query("pageSize") int pageSize);

    @GET(FAVORITES_ENDPOINT)
    Call<ProfilesPage> getFavorites(@Query("continuationToken") String continuationToken);

    @GET(FAVORITES_ENDPOINT)
    Call<ProfilesPage> getFavorites();

    /**
     * getMatching reads the Likes endpoint.
     */
    @GET(LIKES_ENDPOINT)
    Call<ProfilesPage> getMatching();

    @GET(LIKES_ENDPOINT)
    Call<ProfilesPage> getMatching(@Query("continuationToken") String continuationToken);

    class ProfilesPage {
        @SerializedName("items")
        public Collection<RecommendedProfile> profiles;
        public String continuationToken;
    }
}
