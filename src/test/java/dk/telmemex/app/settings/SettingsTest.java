/*
 * Tests the settings screen reached from the profile tab, then checks the values ReplacementServer
 * holds for the user and the app session. Search and match choices, the postal code, the support
 * email, resetting removed and blocked profiles, and deleting the account are each driven through
 * their own buttons and dialogs. type gives a field focus before setting its text, so it is edited
 * as a user would edit it.
 */
package dk.telmemex.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.ui.main.MainActivity;
import dk.telmemex.app.ui.onboarding.OnboardingSplashActivity;
import dk.telmemex.app.ui.settings.SettingsActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends SignedInTest
{
    Activity openSettings() throws InterruptedException
    {
        // Opened through the settings button on the profile tab; the class check stops the test
        // early if another screen came up.
        openProfileTab().findViewById(R.id.profile_fragment_settings_button).performClick();
        Activity settings = app.run(500);
        assertEquals(SettingsActivity.class, settings.getClass());
        return settings;
    }

    void type(Activity activity, int field, String text)
    {
        EditText editText = activity.findViewById(field);
        // Focus first, so a later tap elsewhere takes focus away from this field as it would after
        // typing.
        editText.requestFocus();
        editText.setText(text);
    }

    @Test
    public void searchAndMatchChoicesAreSaved() throws Exception
    {
        Activity settings = openSettings();
        type(settings, R.id.settings_activity_minimum_age_edittext, "30");
        type(settings, R.id.settings_activity_maximum_distance_edittext, "80");
        // The root is tapped after typing, as a user tapping outside the fields would.
        settings.findViewById(R.id.settings_activity_root).performClick();
        settings.findViewById(R.id.settings_activity_open_chat_switch).performClick();
        settings.findViewById(R.id.settings_activity_gender_same_radiobutton).performClick();
        settings.findViewById(R.id.settings_activity_save_button).performClick();
        assertEquals(MainActivity.class, app.run(1500).getClass());
        assertEquals(30, user.get("minimumAge").getAsInt());
        assertEquals(40, user.get("maximumAge").getAsInt());
        assertEquals(80, user.get("maximumDistance").getAsInt());
        // The open chat switch was toggled once, so openChat ends false; the cancel test shows it
        // starts true.
        assertFalse(user.get("openChat").getAsBoolean());
        assertEquals("SameGender", user.get("genderPreference").getAsString());
    }

    @Test
    public void cancelPutsTheMatchChoicesBack() throws Exception
    {
        Activity settings = openSettings();
        settings.findViewById(R.id.settings_activity_open_chat_switch).performClick();
        settings.findViewById(R.id.settings_activity_cancel_button).performClick();
        assertEquals(MainActivity.class, app.run(1000).getClass());
        // Cancel must undo the toggled switch both in the app's session account and on the server.
        assertTrue(App.getSession().getAccount().isOpenChat());
        assertTrue(user.get("openChat").getAsBoolean());
    }

    @Test
    public void postalCodeIsStoredFromItsLabel() throws Exception
    {
        Activity settings = openSettings();
        settings.findViewById(R.id.settings_activity_postal_code_label).performClick();
        EditText postalCode = settings.findViewById(R.id.settings_activity_postal_code_edittext);
        // Tapping the label must move focus into the postal code field.
        assertTrue("the label leads to its field", postalCode.hasFocus());
        postalCode.setText("8000");
        // The postal code has its own save button, and the value is stored without the screen's
        // main save.
        settings.findViewById(R.id.settings_activity_postal_code_save_button).performClick();
        app.run(1000);
        assertEquals("8000", user.get("postalCode").getAsString());
    }

    @Test
    public void emailUpdateWritesToSupportWithThePhoneNumber() throws Exception
    {
        Activity settings = openSettings();
        settings.findViewById(R.id.settings_activity_email_button).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail goes out with ACTION_SENDTO, and its text must include the user's phone number.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("12345678"));
    }

    @Test
    public void resetRemovedAndBlockedProfiles() throws Exception
    {
        Activity settings = openSettings();
        settings.findViewById(R.id.settings_activity_reset_button).performClick();
        // The reset asks for confirmation; OK on the newest dialog goes ahead.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();
        app.run(1000);
        // Both lists are reset in this order: removed profiles first, then blocked ones.
        assertEquals(Arrays.asList("Removed", "Blocked"), server.profile.resets.get(user.get("id").getAsString()));
        assertTrue(shows(settings, settings.getString(R.string.COMMON_CHANGES_SAVED)));
    }

    @Test
    public void deleteTheAccount() throws Exception
    {
        Activity settings = openSettings();
        settings.findViewById(R.id.settings_activity_delete_account_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The delete button stays disabled until a reason is picked.
        assertFalse("no reason, no delete", dialog.findViewById(R.id.dialog_delete_button).isEnabled());
        dialog.findViewById(R.id.delete_reason_1_checkbox_wrapper).performClick();
        // With the first reason picked, delete must remove the user from the server, record the
        // reason MetSomeone, drop the session's account and return to the onboarding splash.
        dialog.findViewById(R.id.dialog_delete_button).performClick();
        assertEquals(OnboardingSplashActivity.class, app.run(1500).getClass());
        String id = user.get("id").getAsString();
        assertFalse(server.users.containsKey(id));
        assertEquals("MetSomeone", server.profile.deletedUsers.get(id).getAsJsonArray("reasons").get(0).getAsString());
        assertFalse(App.getSession().hasAccount());
    }

    @Test
    public void deleteCancelledKeepsTheAccount() throws Exception
    {
        Activity settings = openSettings();
        settings.findViewById(R.id.settings_activity_delete_account_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.delete_reason_1_checkbox_wrapper).performClick();
        // Cancel after picking a reason keeps the user on the server, records no deletion and
        // stays on the settings screen.
        dialog.findViewById(R.id.dialog_cancel_button).performClick();
        assertEquals(SettingsActivity.class, app.run(1000).getClass());
        assertTrue(server.users.containsKey(user.get("id").getAsString()));
        assertTrue(server.profile.deletedUsers.isEmpty());
    }
}
