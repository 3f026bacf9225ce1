/*
 * Tests sending a charm from another user's profile page. sendCharm signs in, opens that profile,
 * presses the charm button, writes the message in the latest dialog, sends it, and returns the
 * activity in front after the run. room looks up the server's chat room between the two users,
 * which is null when none exists. A purchase is made through Store.buy or recorded directly with
 * the billing class, and owns shows afterwards whether it is still held.
 */
package dk.telmemex.app.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dk.telmemex.app.R;
import dk.telmemex.server.ChatRoutes;

@RunWith(RobolectricTestRunner.class)
public class CharmTest extends StoreTest
{
    static final String CHARM = "dk.telmemex.app.iap.charm";

    /** Writes the charm's message in the send dialog of the profile page and sends it. */
    Activity sendCharm(String message) throws Exception
    {
        app.launchSignedIn(server, me);
        Activity profile = Store.openProfile(app, server, me, other);
        profile.findViewById(R.id.browser_profile_activity_bottom_sheet_layout_charm_button).performClick();
        // The latest dialog is the send dialog the charm button just opened.
        Dialog send = ShadowDialog.getLatestDialog();
        ((EditText) send.findViewById(R.id.dialog_message_edittext)).setText(message);
        send.findViewById(R.id.dialog_send_button).performClick();
        return app.run(1000);
    }

    ChatRoutes.Room room()
    {
        return server.chat.roomBetween(me.get("id").getAsString(), other.get("id").getAsString());
    }

    @Test
    public void boughtCharmOpensTheChatWithItsMessage() throws Exception
    {
        Store.buy(CHARM, me);
        sendCharm("Hej Bo!");
        // One Charm message with the written text opens the room, and the charm is no longer
        // owned.
        assertEquals(1, room().messages.size());
        assertEquals("Charm", room().messages.get(0).get("type").getAsString());
        assertEquals("Hej Bo!", room().messages.get(0).get("text").getAsString());
        assertFalse(BillingServiceStandIn.owns(CHARM));
    }

    @Test
    public void usedTokenIsRefusedAndThenConsumed() throws Exception
    {
        String token = Store.buy(CHARM, me);
        // The same purchase token is spent first by a direct API call, so the app's own send is
        // refused and the room keeps only that first message.
        Store.call(server, me, "POST", "/api/v2/Charm/SendCharm", "{\"userId\":\"" + other.get("id").getAsString()
                + "\",\"message\":\"Hej\",\"purchase\":{\"google\":{\"token\":\"" + token + "\"},\"isTest\":false}}");
        Activity profile = sendCharm("Hej igen");
        assertTrue(Store.shows(profile, profile.getString(R.string.IAP_ERROR_PURCHASE_ALREADY_USED)));
        assertEquals(1, room().messages.size());
        assertFalse(BillingServiceStandIn.owns(CHARM));
    }

    @Test
    public void purchaseOfAnotherAccountIsRefused() throws Exception
    {
        // The purchase is recorded for another account, so sending fails, no room is created and
        // the purchase stays owned.
        BillingServiceStandIn.recordPurchase(RuntimeEnvironment.getApplication(), CHARM, "another-account");
        Activity profile = sendCharm("Hej Bo!");
        assertTrue(Store.shows(profile, profile.getString(R.string.IAP_ERROR_PURCHASE_FAILED)));
        assertNull(room());
        assertTrue(BillingServiceStandIn.owns(CHARM));
    }
}
