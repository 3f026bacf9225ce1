/*
 * Reads and changes relations to other users: like and favorite counters, resets of the blocked
 * and removed lists, setting a status toward one user, and blocking with a reason.
 */
package dk.telmemex.app.network.rest;

import dk.telmemex.app.model.RecommendedProfile;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UserRelationsService {
    String USER_RELATIONS_ENDPOINT = "/api/v2/UserRelations";

    @GET(USER_RELATIONS_ENDPOINT + "/Counters")
    Call<RelationCounters> getCounters();

    /**
     * Both reset calls send no body and return nothing.
     */
    @POST(USER_RELATIONS_ENDPOINT + "/ResetBlocked")
    Call<Void> resetBlocked();

    @POST(USER_RELATIONS_ENDPOINT + "/ResetRemoved")
    Call<Void> resetRemoved();

    /**
     * Sends the new status for the user named in the path and returns that user's
     * RecommendedProfile.
     */
    @POST(USER_RELATIONS_ENDPOINT + "/{userId}/Status")
    Call<RecommendedProfile> updateRelation(
            @Path("userId") String userId,
            @Body UpdateRelationRequest updateRelationRequest);

    /**
     * Blocks the user named in the path; the body holds one BlockReason.
     */
    @POST(USER_RELATIONS_ENDPOINT + "/{userId}/Block")
    Call<Void> blockUser(
            @Path("userId") String userId,
            @Body BlockRequest blockRequest);

    /* Helper classes */

    class UpdateRelationRequest {
        public final RecommendedProfile.ProfileStatus status;

        public UpdateRelationRequest(RecommendedProfile.ProfileStatus status) {
            this.status = status;
        }
    }

    class RelationCounters {
        public int likeCount;
        public int favoriteCount;
    }

    class BlockRequest {
        public enum BlockReason {
            InappropriateImages,
            InappropriateMessages,
            BadBehavior,
            Other
        }

        public final BlockReason reason;

        public BlockRequest(BlockReason reason) {
            this.reason = reason;
        }
    }
}
