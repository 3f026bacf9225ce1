/*
 * Records a visit to the user named in the path and fetches the list of profile visits.
 */
package dk.telmemex.app.network.rest;

import dk.telmemex.app.model.ProfileVisit;

import java.util.Collection;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UserVisitsService {
    String USER_VISITS_ENDPOINT = "/api/v2/UserVisits";

    /**
     * Sends no body; the visited user's id is the whole request.
     */
    @POST(USER_VISITS_ENDPOINT + "/{userid}")
    Call<Void> registerVisit(@Path("userid") String userId);

    @GET(USER_VISITS_ENDPOINT)
    Call<Collection<ProfileVisit>> getVisits();
}
