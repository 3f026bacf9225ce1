/*
 * Looks up one postal code or fetches the whole list; each entry pairs a postal code with its
 * city.
 */
package dk.telmemex.app.network.rest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface PostalCodeService {
    /**
     * Only the single lookup carries the AuthType:Hawk header.
     */
    @Headers("AuthType:Hawk")
    @GET("/api/v2/PostalCodes/{postalCode}")
    Call<PostalCodeInfo> get(@Path("postalCode") String postalCode);

    @GET("/api/v2/PostalCodes")
    Call<List<PostalCodeInfo>> getAll();

    class PostalCodeInfo {
        public String postalCode;
        public String city;
    }
}
