/*
 * Drives the edit profile screen from the profile tab and checks what reaches the server.
 * openEditProfile opens the screen, and pickAvatar answers the gallery request with a local photo
 * file. avatarUploaded then looks in the server's stored image bytes under the name taken from the
 * user's profileImage. The tests cover a full save, typed text surviving an avatar pick, a pick
 * surviving recreation, a save continuing through pause and resume, and home discarding edits.
 */
package dk.telmemex.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import dk.telmemex.app.R;
import dk.telmemex.app.ui.main.MainActivity;
import dk.telmemex.app.ui.settings.EditProfileActivity;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends SignedInTest
{
    /**
     * Reached through the profile tab's image button; the class check stops the test early if
     * another screen came up.
     */
    Activity openEditProfile() throws InterruptedException
    {
        openProfileTab().findViewById(R.id.profile_fragment_pick_imagebutton).performClick();
        Activity edit = app.run(500);
        assertEquals(EditProfileActivity.class, edit.getClass());
        return edit;
    }

    @Test
    public void editTextsAndAvatarThenSave() throws Exception
    {
        Activity edit = openEditProfile();
        pickAvatar(edit);
        ((EditText) edit.findViewById(R.id.edit_profile_activity_first_name_edittext)).setText("Anne");
        ((EditText) edit.findViewById(R.id.edit_profile_activity_description_edittext)).setText("  Likes hiking  ");
        ((EditText) edit.findViewById(R.id.edit_profile_activity_postal_code_edittext)).setText("8000");
        // Time is run so the postal code lookup can fill in the city before it is checked.
        app.run(1500);
        assertEquals("Aarhus C", ((EditText) edit.findViewById(R.id.edit_profile_activity_city_edittext)).getText().toString());

        // Saving goes through the OK menu item, after which the app must be back on MainActivity
        // showing the saved message.
        shadowOf(edit).clickMenuItem(R.id.edit_profile_ok_action);
        Activity main = app.run(2000);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(shows(main, main.getString(R.string.COMMON_CHANGES_SAVED)));
        assertEquals("Anne", user.get("name").getAsString());
        // The description is stored trimmed, without its leading and trailing spaces.
        assertEquals("Likes hiking", user.get("description").getAsString());
        assertEquals("8000", user.get("postalCode").getAsString());
        assertEquals("Aarhus C", user.get("city").getAsString());
        assertTrue(avatarUploaded());
    }

    /** Picks a new avatar in the gallery app that the avatar's sheet opens. */
    void pickAvatar(Activity edit) throws Exception
    {
        edit.findViewById(R.id.edit_profile_activity_image_wrapper).performClick();
        app.run(500);
        edit.findViewById(R.id.edit_profile_activity_edit_gallery_bottom_sheet_gallery_button).performClick();
        // The gallery button must start an activity for result with ACTION_GET_CONTENT; the test
        // answers that same request.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The result carries a file URI for the photo, as a gallery app returns the chosen
        // content.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("avatar", red()))));
        app.run(500);
    }

    boolean avatarUploaded()
    {
        String avatar = user.get("profileImage") == null ? "" : user.get("profileImage").getAsString();
        // The last path segment is the stored image's key: for a/b/c.png the key is c.png; with no
        // slash, lastIndexOf gives -1 and the whole string is used.
        return server.profile.imageBytes.containsKey(avatar.substring(avatar.lastIndexOf('/') + 1));
    }

    @Test
    public void avatarPickedAfterTypingKeepsTheTypedText() throws Exception
    {
        Activity edit = openEditProfile();
        ((EditText) edit.findViewById(R.id.edit_profile_activity_first_name_edittext)).setText("Anne");
        ((EditText) edit.findViewById(R.id.edit_profile_activity_description_edittext)).setText("Likes hiking");
        pickAvatar(edit);
        assertEquals("Anne", ((EditText) edit.findViewById(R.id.edit_profile_activity_first_name_edittext)).getText().toString());
        assertEquals("Likes hiking", ((EditText) edit.findViewById(R.id.edit_profile_activity_description_edittext)).getText().toString());
    }

    @Test
    public void avatarPickedBeforeRecreationIsStillSaved() throws Exception
    {
        Activity edit = openEditProfile();
        pickAvatar(edit);
        edit.recreate();
        app.run(500);
        // recreate replaces the instance, so the new one is found as the activity now resumed
        // rather than through the old reference.
        Activity again = (Activity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
        assertEquals(EditProfileActivity.class, again.getClass());
        shadowOf(again).clickMenuItem(R.id.edit_profile_ok_action);
        app.run(2000);
        // isFinishing shows the screen closed itself after saving.
        assertTrue(again.isFinishing());
        assertTrue(avatarUploaded());
    }

    @Test
    public void saveGoesOnWhenTheScreenPausesMeanwhile() throws Exception
    {
        Activity edit = openEditProfile();
        pickAvatar(edit);
        shadowOf(edit).clickMenuItem(R.id.edit_profile_ok_action);
        // Pause and resume arrive while the save is under way; the upload must still finish and
        // the app reach MainActivity.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(edit);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(edit);
        Activity main = app.run(2000);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(avatarUploaded());
    }

    @Test
    public void homeDiscardsTheEdits() throws Exception
    {
        Activity edit = openEditProfile();
        ((EditText) edit.findViewById(R.id.edit_profile_activity_first_name_edittext)).setText("Anne");
        // The up button leaves without saving, so the server's name keeps its old value and no
        // saved message appears.
        shadowOf(edit).clickMenuItem(android.R.id.home);
        Activity main = app.run(1000);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("Anna", user.get("name").getAsString());
        assertFalse(shows(main, main.getString(R.string.COMMON_CHANGES_SAVED)));
    }
}
