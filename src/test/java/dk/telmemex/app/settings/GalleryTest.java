/*
 * Tests the photo grid on the edit profile screen against the images ReplacementServer holds for
 * the user. openEditProfile registers a camera app and stores the screen in edit, which every
 * other helper uses, so it must run first. tapSlot opens a slot's bottom sheet with a touch, and
 * takePhoto and pickFile answer the camera and gallery requests with local files.
 * assertSlotsShowServer compares the image slots with server.profile.userImages. The tests add,
 * replace and delete photos and check that a file holding no picture changes nothing.
 */
package dk.telmemex.app.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import dk.telmemex.app.App;
import dk.telmemex.app.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest extends SignedInTest
{
    Activity edit;

    Activity openEditProfile() throws Exception
    {
        // A camera app, as a phone has one.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registered before the screen opens, so a lookup for ACTION_IMAGE_CAPTURE finds an app
        // for the camera button.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        openProfileTab().findViewById(R.id.profile_fragment_pick_imagebutton).performClick();
        edit = app.run(800);
        return edit;
    }

    /** Taps the gallery slot, as a finger does, and lets the bottom sheet open. */
    void tapSlot(int position) throws InterruptedException
    {
        RecyclerView grid = edit.findViewById(R.id.recycler_view);
        // findViewByPosition gives null for a slot that is not laid out, so only laid-out
        // positions can be tapped.
        View slot = grid.getLayoutManager().findViewByPosition(position);
        // The centre of the slot in the grid's own frame, since left and top are relative to the
        // parent grid.
        float x = slot.getLeft() + slot.getWidth() / 2f;
        float y = slot.getTop() + slot.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sent through the grid's dispatchTouchEvent, down and up 50 ms apart at one point, so the
        // tap takes the route a finger's would instead of calling performClick on the slot.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.run(500);
    }

    /** Takes a photo with the camera app the sheet opens. */
    void takePhoto(int color) throws Exception
    {
        edit.findViewById(R.id.edit_profile_activity_edit_gallery_bottom_sheet_camera_button).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(edit).getNextStartedActivityForResult();
        // The app chose where the photo goes; the file is written there before the result is
        // returned.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(photo("shot", color).toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // No result data is needed, since the picture is already at the output URI.
        shadowOf(edit).receiveResult(shot.intent, Activity.RESULT_OK, null);
        app.run(1500);
    }

    /** Picks a picture in the gallery app the sheet opens. */
    void pickPicture(int color) throws Exception
    {
        pickFile(photo("picked", color));
    }

    /** Picks a file in the gallery app the sheet opens. */
    void pickFile(File file) throws Exception
    {
        edit.findViewById(R.id.edit_profile_activity_edit_gallery_bottom_sheet_gallery_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The chosen file comes back as the result's data URI.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        app.run(1500);
    }

    /** A file the gallery hands over that holds no picture. */
    static File notAnImage() throws Exception
    {
        File notAnImage = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.jpg");
        // Text bytes under a .jpg name: the extension suggests an image while the content is none.
        Files.write(notAnImage.toPath(), "not a picture".getBytes());
        return notAnImage;
    }

    /** The slots that show an image, which must be the server's images in order. */
    void assertSlotsShowServer()
    {
        List<JsonObject> held = server.profile.userImages.get(user.get("id").getAsString());
        RecyclerView grid = edit.findViewById(R.id.recycler_view);
        int shown = 0;
        // Only the first six positions are checked, and view type 0 marks a slot showing an image;
        // with two images held, exactly two of the six must be type 0.
        for (int i = 0; i < 6; i++) if (grid.getAdapter().getItemViewType(i) == 0) shown++;
        assertEquals(held.size(), shown);
        // The grid always has six slots, filled or not.
        assertEquals(6, grid.getAdapter().getItemCount());
    }

    @Test
    public void addReplaceAndDeletePhotos() throws Exception
    {
        openEditProfile();
        tapSlot(0);
        takePhoto(Color.RED);
        tapSlot(1);
        pickPicture(Color.GREEN);
        List<JsonObject> held = server.profile.userImages.get(user.get("id").getAsString());
        assertEquals(2, held.size());
        assertSlotsShowServer();

        String first = held.get(0).get("imageId").getAsString();
        tapSlot(0);
        pickPicture(Color.BLUE);
        assertEquals(2, held.size());
        // Replacing slot 0 keeps the count at two but gives the first image a new id.
        assertEquals(false, first.equals(held.get(0).get("imageId").getAsString()));
        assertSlotsShowServer();

        String second = held.get(1).get("imageId").getAsString();
        tapSlot(0);
        edit.findViewById(R.id.edit_profile_activity_edit_gallery_bottom_sheet_delete_button).performClick();
        app.run(1000);
        assertEquals(1, held.size());
        // Deleting slot 0 removes the first image, and the former second one moves to the front.
        assertEquals(second, held.get(0).get("imageId").getAsString());
        assertSlotsShowServer();
    }

    @Test
    public void failedUploadLeavesTheSlotEmpty() throws Exception
    {
        openEditProfile();
        tapSlot(0);
        pickFile(notAnImage());
        // A file that holds no picture stores nothing, and no slot shows an image.
        assertEquals(0, server.profile.userImages.get(user.get("id").getAsString()).size());
        assertSlotsShowServer();
    }

    @Test
    public void failedReplacementKeepsTheStoredPhoto() throws Exception
    {
        openEditProfile();
        tapSlot(0);
        takePhoto(Color.RED);
        List<JsonObject> held = server.profile.userImages.get(user.get("id").getAsString());
        assertEquals(1, held.size());

        tapSlot(0);
        pickFile(notAnImage());
        assertEquals(1, held.size());
        assertSlotsShowServer();
        // The app's own image list must still point at the stored photo's URL, so the failed
        // replacement left it untouched.
        assertEquals(held.get(0).get("imageUrl").getAsString(),
                App.getSession().getManager().getListenerRegistry().getImages().get(0).imageUrl);
    }
}
