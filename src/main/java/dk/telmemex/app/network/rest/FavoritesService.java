/*
 * Declares one Retrofit GET on the favorites endpoint, paged by a numeric continuation token, with
 * an untyped response.
 */
package dk.telmemex.app.network.rest;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FavoritesService {
    String ENDPOINT = "/api/v2/Favorites";

    @GET(ENDPOINT)
    Call<Object> get(@Query("continuationToken") long continuationToken);
}
