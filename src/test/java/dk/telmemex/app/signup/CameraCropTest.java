/*
 * Robolectric tests of the in-app camera and crop screens as opened for sign-up. A capture or a
 * gallery pick leads to CropActivity. Accepting the crop finishes the camera with RESULT_OK and a
 * file path in IMAGE_URL_EXTRA, and the tests decode that file to check it is square. Other tests
 * cover retry and close, flash and facing modes kept between camera sessions, and the PendingImage
 * timeout. pickRedPhoto answers a gallery request that the activity under test must already have
 * started.
 */
package dk.telmemex.app.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.telmemex.app.R;
import dk.telmemex.app.ui.camera.CameraActivity;
import dk.telmemex.app.ui.camera.CropActivity;
import dk.telmemex.app.ui.camera.PendingImage;
import dk.telmemex.app.ui.camera.TrackingState;
import dk.telmemex.app.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraCropTest extends SignupSteps
{
    @Test
    public void captureThenAcceptCropReturnsPathOfSquareJpeg() throws Exception
    {
        Activity camera = app.open(CameraActivity.createIntent(RuntimeEnvironment.getApplication(), TrackingState.SIGN_UP));
        // Gives the camera screen 300 ms of app time to come up before it is clicked.
        app.run(300);
        camera.findViewById(R.id.capture).performClick();
        // After the capture, the activity in front is the crop screen.
        assertEquals(CropActivity.class, app.run(1000).getClass());
        // run(0) returns the current activity without advancing time.
        app.run(0).findViewById(R.id.accept).performClick();
        app.run(1000);

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The result extra holds a file path, which is decoded straight from disk.
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(camera).getResultIntent().getStringExtra("IMAGE_URL_EXTRA"));
        assertEquals(saved.getWidth(), saved.getHeight());
    }

    @Test
    public void galleryPickIsCroppedToSquare() throws Exception
    {
        Activity camera = app.open(CameraActivity.createIntent(RuntimeEnvironment.getApplication(), TrackingState.SIGN_UP));
        app.run(300);
        camera.findViewById(R.id.bottom_menu_gallery).performClick();
        // The result goes to the camera activity because that activity started the gallery
        // request.
        pickRedPhoto(camera);
        assertEquals(CropActivity.class, app.run(1000).getClass());
        app.run(0).findViewById(R.id.accept).performClick();
        app.run(1000);

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(camera).getResultIntent().getStringExtra("IMAGE_URL_EXTRA"));
        // The picked image is 300x200, so a square result shows that a crop was applied, not the
        // source copied.
        assertEquals(saved.getWidth(), saved.getHeight());
        // The image went through JPEG twice, at quality 95 when written and again when saved, so
        // the red channel is allowed 8 levels of drift.
        assertEquals(255, Color.red(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)), 8);
    }

    @Test
    public void cropRetryGoesBackToTheImageSourceAndCloseCancels() throws Exception
    {
        Activity camera = app.open(CameraActivity.createIntent(RuntimeEnvironment.getApplication(), TrackingState.SIGN_UP));
        app.run(300);
        camera.findViewById(R.id.capture).performClick();
        Activity crop = app.run(1000);
        // The crop screen has its own gallery button, and the red photo below is delivered to the
        // crop activity.
        crop.findViewById(R.id.bottom_menu_gallery).performClick();
        pickRedPhoto(crop);
        app.run(1000);
        // The highlight marks the gallery as the current image source, which Retry then follows.
        assertEquals(View.VISIBLE, crop.findViewById(R.id.bottom_menu_gallery_highlight).getVisibility());

        // Retry after a gallery pick reopens the gallery, not the camera.
        crop.findViewById(R.id.camera_retry).performClick();
        // Retry finishes the crop screen and returns to the camera activity.
        assertEquals(camera, app.run(100));
        // peekNextStartedActivity does not remove the intent, so it only checks that a get-content
        // request is queued for pickRedPhoto to answer.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getAction());
        pickRedPhoto(camera);
        // Close on the crop screen is expected to cancel the whole flow.
        app.run(1000).findViewById(R.id.close_camera).performClick();
        app.run(300);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }

    @Test
    public void flashAndFacingAreRememberedForTheNextPhoto() throws Exception
    {
        Activity first = app.open(CameraActivity.createIntent(RuntimeEnvironment.getApplication(), TrackingState.SIGN_UP));
        app.run(300);
        // From the first-run modes (front camera, flash auto) to the back camera with the flash on.
        first.findViewById(R.id.camera_change_flash).performClick();
        first.findViewById(R.id.camera_change_side).performClick();
        first.findViewById(R.id.close_camera).performClick();
        // The modes must be remembered past this close, because the second camera below is a new
        // activity instance.
        app.run(300);

        Activity camera = app.open(CameraActivity.createIntent(RuntimeEnvironment.getApplication(), TrackingState.SIGN_UP));
        app.run(300);
        camera.findViewById(R.id.capture).performClick();
        app.run(1000).findViewById(R.id.accept).performClick();
        app.run(1000);
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(camera).getResultIntent().getStringExtra("IMAGE_URL_EXTRA"));
        // The back camera's frame (70, 90, 110) lit by the flash.
        int pixel = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // Each channel is allowed 6 levels of JPEG drift around the expected value.
        assertEquals(162, Color.red(pixel), 6);
        assertEquals(172, Color.green(pixel), 6);
        assertEquals(182, Color.blue(pixel), 6);
    }

    @Test
    public void aNewerPendingImageGetsItsOwnTimeout() throws Exception
    {
        // Timeline: first is set at 0 s and second at 6 s. At 12 s second is still current, so
        // first's timer, which must have fired by then, did not clear the newer image. At 17 s,
        // which is 11 s after second was set, nothing is current. This holds for a timeout longer
        // than 6 s and no longer than 11 s.
        PendingImage first = new PendingImage();
        PendingImage second = new PendingImage();
        PendingImage.setCurrent(first);
        // idleFor advances the main looper's clock and runs the delayed messages that fall due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        PendingImage.setCurrent(second);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(second, PendingImage.getCurrent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(PendingImage.getCurrent());
    }

    /** Answers the gallery pick the activity started with a 300x200 red JPEG. */
    static void pickRedPhoto(Activity picker) throws Exception
    {
        // Written to the cache dir under a fixed name, so each call overwrites the previous pick.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked))
        {
            red.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // receiveResult only delivers if the activity earlier started an intent equal to
        // createGetContentIntent(); otherwise Robolectric throws instead of calling
        // onActivityResult.
        shadowOf(picker).receiveResult(ImageUtils.createGetContentIntent(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }
}
