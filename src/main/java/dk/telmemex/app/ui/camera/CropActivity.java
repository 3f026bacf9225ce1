/*
 * Crop screen. It takes the image left in the static PendingImage slot, decodes it in the
 * background and shows it in a square crop view. Accept saves the crop through
 * CroppedImageSaveTask and finishes with RESULT_OK and IMAGE_URL_EXTRA, or with 928 on failure.
 * Close returns 928. Back and retry return 923 with the current image source, so CameraActivity
 * can reopen the camera or the gallery. A gallery pick made here replaces the image on this same
 * screen.
 */
package dk.telmemex.app.ui.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.naver.android.helloyako.imagecrop.view.ImageCropView;

import dk.telmemex.app.R;
import dk.telmemex.app.analytics.AnalyticsEvents;
import dk.telmemex.app.ui.widget.BlankPageListener;
import dk.telmemex.app.ui.widget.HintsViewPager;
import dk.telmemex.app.util.ImageUtils;
import dk.telmemex.app.animation.ViewAnimator;
import dk.telmemex.app.logging.Logger;

import java.io.IOException;

public class CropActivity extends MediaSourceActivity {


    /**
     * Read by AcceptCropClickListener to get the cropped bitmap.
     */
    ImageCropView cropView;
    /**
     * Toggled by ToggleHintsClickListener; each page selection logs an analytics event.
     */
    HintsViewPager hintsPager;
    private Button acceptButton;


    /**
     * The source travels back in the 923 result, so CameraActivity knows whether to reopen the
     * camera or the gallery.
     */
    public static Intent createIntent(Context context, TrackingState openedFrom, ImageSource imageSource) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra("OPENED_FROM_EXTRA", openedFrom);
        intent.putExtra("IMAGE_FROM_EXTRA", imageSource);
        return intent;
    }

    @Override
    protected void setupContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        inflater.inflate(R.layout.crop_activity, parent);

        // The image comes from the static slot filled by CameraActivity.openCropScreen. When the
        // slot is empty, the screen finishes before any view is wired.
        PendingImage data = PendingImage.getCurrent();
        if (data == null) {
            Logger.error("CropActivity", "data == null");
            finish();
            return;
        }

        findViewById(R.id.close_camera).setOnClickListener(CropCloseClickListener.create(this));
        findViewById(R.id.toggle_hints).setOnClickListener(ToggleHintsClickListener.create(this));

        cropView = findViewById(R.id.crop);
        // A 1:1 aspect keeps the crop square.
        cropView.setAspectRatio(1, 1);
        cropView.setDoubleTapEnabled(true);
        cropView.setScaleEnabled(true);
        cropView.setScrollEnabled(true);

        hintsPager = findViewById(R.id.hints_view_pager);
        hintsPager.addPageChangeListener(new BlankPageListener() {

            @Override
            public void onPageSelected(int position) {
                AnalyticsEvents.logSignUpImageHintsSwiped();
            }

        });

        acceptButton = findViewById(R.id.accept);
        ViewAnimator.addPressEffect(acceptButton);
        acceptButton.setOnClickListener(AcceptCropClickListener.create(this));

        ImageView retryButton = findViewById(R.id.camera_retry);
        retryButton.setOnClickListener(RetryClickListener.create(this));

        // Runs last because loadImage uses cropView and acceptButton, which must already be
        // assigned.
        loadImage(data);
    }

    @Override
    protected boolean usesGenderTheme() {
        return false;
    }


    @Override
    public boolean isOnboardingExempt() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike CameraActivity, a gallery pick here replaces the image on this screen instead of
        // opening a new crop screen.
        super.onActivityResult(requestCode, resultCode, data);
        // 33: image picked from the gallery
        if (requestCode == 33) {
            if (resultCode == RESULT_OK) {
                CameraTrackingHelper.trackImageSelectedGallery(openedFrom);
                AsyncTask<Uri, Void, byte[]> task = new AsyncTask<Uri, Void, byte[]>() {

                    @Override
                    protected byte[] doInBackground(Uri... params) {
                        return loadBytes(params);
                    }

                    @Override
                    protected void onPostExecute(byte[] bytes) {
                        handleBytes(bytes);
                    }

                    protected byte[] loadBytes(Uri... params) {
                        byte[] bytes = null;

                        String imagePath = ImageUtils.resolveImagePath(CropActivity.this, data.getData());
                        try {
                            bytes = ImageUtils.readFileBytes(imagePath);
                        } catch (IOException e) {
                            Logger.error("CropActivity", "Getting bytes failed", e);
                        }

                        return bytes;
                    }

                    protected void handleBytes(byte[] bytes) {
                        // On success the busy state stays up: loadImage shows it again, and its
                        // decode callback hides it.
                        if (bytes != null) {
                            PendingImage pendingImage = new PendingImage();
                            pendingImage.mirrorHorizontally = false;
                            pendingImage.applyRotation = false;
                            pendingImage.bytes = bytes;
                            // The shown image now comes from the gallery, for tracking, retry and
                            // the highlight.
                            imageSource = ImageSource.GALLERY;
                            updateMenuHighlight(imageSource);
                            loadImage(pendingImage);
                        } else {
                            hideBusy(true);
                            showError("CropActivity", getString(R.string.DEFAULT_ERROR_MESSAGE));
                            Logger.error("CropActivity", "An error occurred while trying to get image bytes");
                        }
                    }

                };
                showBusy(true);
                task.execute(data.getData());
            }
        }
    }

    @Override
    public void onBackPressed() {
        returnImageSource();
    }

    /**
     * Sends 923 with IMAGE_FROM_EXTRA. CameraActivity reopens the gallery for GALLERY and
     * otherwise lets onResume restart the camera.
     */
    final void returnImageSource() {
        Intent result = new Intent();
        result.putExtra("IMAGE_FROM_EXTRA", imageSource);
        // 923: user went back from the crop screen
        setResult(923, result);
        finish();
    }

    /**
     * success is true only when CroppedImageSaveTask returned a non-empty path. Failure sends 928
     * with no data, and CameraActivity then finishes too.
     */
    void finishWithResult(boolean success, String imageUrl) {
        Intent intent = new Intent();
        if (success) {
            intent.putExtra("IMAGE_URL_EXTRA", imageUrl);
            setResult(RESULT_OK, intent);
        } else {
            // 928: cropping failed or was cancelled
            setResult(928);
        }
        finish();
    }

    private void loadImage(PendingImage pendingImage) {
        // Hides the crop view and disables accept while the image decodes, so accept cannot act on
        // an empty or stale crop.
        cropView.setVisibility(View.GONE);
        acceptButton.setEnabled(false);

        PhotoDecodeTask task = new PhotoDecodeTask() {

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showDecodedBitmap(bitmap);
            }

            protected void showDecodedBitmap(Bitmap bitmap) {
                hideBusy(false);
                acceptButton.setEnabled(true);
                cropView.setImageBitmap(bitmap);
                cropView.setVisibility(View.VISIBLE);
                // Clears the static slot only after the bitmap is shown, so the pending image
                // stays available throughout decoding.
                PendingImage.clear();
            }

        };
        showBusy(true);
        task.execute(pendingImage);
    }

}
