/*
 * Reports store purchases to the server. The two subscription buys answer with the updated own
 * profile, and the charm purchase answers with a ChatRoom. Each request nests the purchase token
 * inside a google object next to an isTest flag.
 */
package dk.telmemex.app.network.rest;

import dk.telmemex.app.model.OwnProfile;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PurchaseService {
    String SUBSCRIPTION_ENDPOINT = "/api/v2/Subscription";
    String CHARM_ENDPOINT = "/api/v2/Charm";

    @POST(SUBSCRIPTION_ENDPOINT + "/BuySevenDays")
    Call<OwnProfile> buy7DaysPlusMembership(@Body SubscriptionPurchaseRequest request);

    @POST(SUBSCRIPTION_ENDPOINT + "/BuyMonthly")
    Call<OwnProfile> buyMonthlyPlusMembership(@Body SubscriptionPurchaseRequest request);

    @POST(CHARM_ENDPOINT + "/SendCharm")
    Call<ChatService.ChatRoom> sendCharm(@Body CharmRequest request);

    /**
     * Serialized as {"google":{"token":...},"isTest":...}; the one-argument constructor sets
     * isTest to false.
     */
    class PurchaseRequest {
        public final GooglePurchaseToken google;

        public final boolean isTest;

        public PurchaseRequest(String token) {
            this(token, false);
        }

        public PurchaseRequest(String token, boolean isTest) {
            this.google = new GooglePurchaseToken(token);
            this.isTest = isTest;
        }
    }

    class GooglePurchaseToken {
        public final String token;

        GooglePurchaseToken(String token) {
            this.token = token;
        }
    }

    /**
     * Adds nothing to PurchaseRequest, so subscription buys always send isTest as false.
     */
    class SubscriptionPurchaseRequest extends PurchaseRequest {
        public SubscriptionPurchaseRequest(String token) {
            super(token);
        }
    }

    /**
     * Charm body holding the target user, the message text and the purchase nested under
     * "purchase"; the three-argument constructor sends isTest as false.
     */
    class CharmRequest {
        public final String userId;
        public final String message;
        public final PurchaseRequest purchase;

        public CharmRequest(String userId, String message, String token) {
            this(userId, message, token, false);
        }

        public CharmRequest(String userId, String message, String token, boolean isTest) {
            this.userId = userId;
            this.message = message;
            this.purchase = new PurchaseRequest(token, isTest);
        }
    }
}
