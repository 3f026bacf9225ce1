/*
 * Camera screen that opens a live camera view, captures a photo or takes one from the gallery, and
 * passes it through the static PendingImage slot to CropActivity, then relays the crop outcome to
 * its own caller. On resume a permission chain runs camera, then write storage, then takePhoto,
 * which starts the camera view. CameraEventListener enables the buttons once the camera opens and
 * opens the crop screen when a JPEG arrives. Gallery picks come back to onActivityResult with
 * request code 33 and are read off the main thread. The shouldUseCamera flag lets one pause and
 * resume skip stopping and starting the camera.
 */
package dk.telmemex.app.ui.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.flurgle.camerakit.CameraView;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.model.CameraModes;
import dk.telmemex.app.util.ExtrasHelper;
import dk.telmemex.app.util.ImageUtils;
import dk.telmemex.app.util.PermissionUtils;
import dk.telmemex.app.animation.ViewAnimator;
import dk.telmemex.app.logging.Logger;

import java.io.IOException;

public class CameraActivity extends MediaSourceActivity {

    private static final int REQUEST_PERMISSIONS_CAMERA = 135;
    private static final int REQUEST_PERMISSIONS_WRITE_STORAGE = 134;
    /**
     * Request code for CropActivity; its result codes RESULT_OK, 928 and 923 are each handled in
     * onActivityResult.
     */
    private static final int REQUEST_GO_TO_CROP_SCREEN = 843;

    /**
     * Current facing mode, 0 back or 1 front, loaded from preferences; CameraEventListener copies
     * it into each captured PendingImage.
     */
    int facingMode;
    /**
     * Current flash mode, 0 off, 1 on or 2 auto, loaded from preferences and saved on each toggle
     * and in onStop.
     */
    private int flashMode;
    private OrientationEventListener orientationListener;
    /**
     * Latest angle from the orientation listener, updated only while the listener is enabled
     * between onResume and onPause. CaptureClickListener copies it into capturedOrientation at the
     * tap, so the rotation stored with the photo matches the moment of capture rather than the
     * moment the JPEG arrives.
     */
    int deviceOrientation;
    int capturedOrientation;

    /**
     * Package-private so the listener classes in this package can reach these views directly.
     */
    CameraView cameraView;
    ImageView facingButton;
    ImageView flashButton;
    Button captureButton;

    /**
     * Each permission is asked for at most once per activity instance, so a denial does not bring
     * the dialog back on every onResume.
     */
    private boolean cameraPermissionRequested = false;
    private boolean storagePermissionRequested = false;

    /**
     * Time in ms of the last accepted takePhoto call; 0 means none since the camera was last
     * stopped.
     */
    private long lastCaptureTime = 0l;
    /**
     * When false, the next onResume skips the permission chain and the next onPause skips stopping
     * the camera; onPause then sets it back to true, so one false value covers a single pause and
     * resume.
     */
    private boolean shouldUseCamera = true;


    /**
     * Callers must supply openedFrom, because MediaSourceActivity.inflateContent reads the same
     * OPENED_FROM_EXTRA key and requires it non-null. No IMAGE_FROM_EXTRA is set here.
     */
    public static Intent createIntent(Context context, TrackingState openedFrom) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("OPENED_FROM_EXTRA", openedFrom);
        return intent;
    }



    /**
     * Capture, flash and facing start disabled until CameraOpenedRunnable enables them after the
     * camera opens. Flash and facing also start hidden until updateCameraAvailability shows them
     * by camera count. The saved modes are applied to the camera view here, before onResume starts
     * it.
     */
    @Override
    protected void setupContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        inflater.inflate(R.layout.camera_activity, parent);

        orientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int orientation) {
                deviceOrientation = orientation;
            }
        };

        CameraModes cameraModes = App.getPreferences().getCamera();
        flashMode = cameraModes.FLASH_MODE;
        facingMode = cameraModes.FACING_MODE;

        findViewById(R.id.close_camera).setOnClickListener(CloseClickListener.create(this));

        cameraView = findViewById(R.id.camera);
        cameraView.setCameraListener(new CameraEventListener(this));

        captureButton = findViewById(R.id.capture);
        ViewAnimator.addPressEffect(captureButton);
        captureButton.setEnabled(false);
        captureButton.setOnClickListener(CaptureClickListener.create(this));

        flashButton = findViewById(R.id.camera_change_flash);
        updateFlashIcon();
        flashButton.setEnabled(false);
        cameraView.setFlash(flashMode);
        flashButton.setVisibility(View.GONE);
        flashButton.setOnClickListener(FlashClickListener.create(this));

        facingButton = findViewById(R.id.camera_change_side);
        updateFacingIcon();
        facingButton.setEnabled(false);
        cameraView.setFacing(facingMode);
        facingButton.setVisibility(View.GONE);
        facingButton.setOnClickListener(FacingClickListener.create(this));
    }

    @Override
    protected boolean usesGenderTheme() {
        return false;
    }



    /**
     * Runs the permission chain that ends in takePhoto, unless onActivityResult cleared
     * shouldUseCamera; Android delivers onActivityResult before onResume when another screen
     * returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("JXD", "onResume: shouldUseCamera = " + shouldUseCamera);
        if (shouldUseCamera) {
            Logger.debug("JXD", "Starting camera");
            checkCameraPermission();
        }
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onPause() {
        Logger.debug("JXD", "onPause: shouldUseCamera = " + shouldUseCamera);
        if (shouldUseCamera) {
            Logger.debug("JXD", "Stopping camera");
            cameraView.stop();
            // Resets the throttle so the first start after this stop is never dropped.
            lastCaptureTime = 0;
        }
        // Re-arms the camera for the next resume, so a false flag suppresses only this one pause.
        shouldUseCamera = true;
        Logger.debug("JXD", "shouldUseCamera = true");
        if (orientationListener.canDetectOrientation()) {
            orientationListener.disable();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Persists the current modes when the screen leaves view, on top of the save made on each
        // toggle.
        saveCameraSettings();
        super.onStop();
    }

    @Override
    public boolean isOnboardingExempt() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the gallery picker (33) and the crop screen. Setting shouldUseCamera to false in
        // these branches keeps the following onResume from starting the camera.
        super.onActivityResult(requestCode, resultCode, data);

        // 33: image picked from the gallery
        if (requestCode == 33) {
            if (resultCode == RESULT_OK) {
                shouldUseCamera = false;
                CameraTrackingHelper.trackImageSelectedGallery(openedFrom);
                // The file is read in doInBackground, away from the main thread; handleBytes then
                // runs on the main thread through onPostExecute.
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

                        String imagePath = ImageUtils.resolveImagePath(CameraActivity.this, data.getData());
                        try {
                            bytes = ImageUtils.readFileBytes(imagePath);
                        } catch (IOException e) {
                            Logger.error("CameraActivity", "Getting bytes failed", e);
                        }

                        return bytes;
                    }

                    protected void handleBytes(byte[] bytes) {
                        // Gallery images go to the crop screen with mirroring and rotation off. A
                        // null array from a failed read shows the default error message instead.
                        if (bytes != null) {
                            PendingImage pendingImage = new PendingImage();
                            pendingImage.mirrorHorizontally = false;
                            pendingImage.applyRotation = false;
                            pendingImage.bytes = bytes;
                            hideBusy(true);
                            openCropScreen(ImageSource.GALLERY, pendingImage);
                        } else {
                            hideBusy(true);
                            showError("CameraActivity", getString(R.string.DEFAULT_ERROR_MESSAGE));
                            Logger.error("CameraActivity", "An error occurred while trying to get bytes");
                        }
                    }

                };
                showBusy(true);
                task.execute(data.getData());
            }
        } else if (requestCode == REQUEST_GO_TO_CROP_SCREEN) {
            // RESULT_OK passes the crop screen's intent, which carries IMAGE_URL_EXTRA, straight
            // to this activity's caller.
            if (resultCode == RESULT_OK) {
                shouldUseCamera = false;
                setResult(RESULT_OK, data);
                finish();
            } else if (resultCode == 928) {
                // Cropping failed
                shouldUseCamera = false;
                // Finishes without setResult, so the caller receives RESULT_CANCELED. The crop
                // screen's close button also ends up here.
                finish();
            } else if (resultCode == 923) {
                // User went back from the crop screen
                ImageSource imageSource = (ImageSource) ExtrasHelper.getEnum(data, "IMAGE_FROM_EXTRA", ImageSource.CAMERA);
                // Going back from a gallery image reopens the gallery instead of the camera. Going
                // back from a camera image leaves shouldUseCamera true, so onResume starts the
                // camera again.
                if (imageSource == ImageSource.GALLERY) {
                    shouldUseCamera = false;
                    Logger.debug("JXD", "shouldUseCamera = false");
                    checkReadStoragePermission();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Continues the permission chains after a dialog. A camera grant leads to the storage
        // check, and a read-storage grant (133, requested by MediaSourceActivity) opens the
        // picker. A write-storage grant starts the camera through takePhoto. A denial ends the
        // chain and the camera is not started.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case REQUEST_PERMISSIONS_CAMERA:
                if (PermissionUtils.isGranted(Manifest.permission.CAMERA, permissions, grantResults)) {
                    checkStoragePermission();
                }
                break;

            case 133:
                if (PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, permissions, grantResults)) {
                    pickFromGallery();
                }
                break;

            case REQUEST_PERMISSIONS_WRITE_STORAGE:
                if (PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions, grantResults)) {
                    takePhoto();
                }
                break;

        }


    }








    void openCropScreen(ImageSource source, PendingImage pendingImage) {
        // Stores the image in the static slot before starting CropActivity, which reads it in
        // setupContent and finishes at once if it is null. Transition animations are turned off.
        PendingImage.setCurrent(pendingImage);
        Intent intent = CropActivity.createIntent(this, openedFrom, source);
        startActivityForResult(intent, REQUEST_GO_TO_CROP_SCREEN);
        overridePendingTransition(0, 0);
    }

    private void checkCameraPermission() {
        // Camera permission comes first. Only when it is already granted are the camera count
        // checked and the storage check run.
        switch (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) {

            case PackageManager.PERMISSION_GRANTED:
                updateCameraAvailability();
                checkStoragePermission();
                break;

            default:
                if (!cameraPermissionRequested) {
                    cameraPermissionRequested = true;
                    ActivityCompat.requestPermissions(CameraActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_CAMERA);
                }
                break;

        }

    }

    private void checkStoragePermission() {
        // The camera view starts only once write storage is granted as well.
        switch (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            case PackageManager.PERMISSION_GRANTED:
                takePhoto();
                break;

            default:
                if (!storagePermissionRequested) {
                    storagePermissionRequested = true;
                    ActivityCompat.requestPermissions(CameraActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_WRITE_STORAGE);
                }
                break;

        }

    }

    // Flash modes: 0 = off, 1 = on, 2 = auto
    final void toggleFlash() {
        // Cycles off (0) to auto (2) to on (1) and back to off; for example, a stored 0 becomes 2.
        // A value outside 0 to 2 is kept unchanged.
        int mode = flashMode;
        switch (flashMode) {

            case 2:
                mode = 1;
                break;

            case 0:
                mode = 2;
                break;

            case 1:
                mode = 0;
                break;

        }
        // Applied to the camera view first, then stored, saved to preferences and shown on the
        // icon.
        cameraView.setFlash(mode);
        flashMode = mode;
        saveCameraSettings();
        updateFlashIcon();
    }

    private void updateFlashIcon() {
        // An unknown mode leaves the current icon in place.
        switch (flashMode) {

            case 2:
                flashButton.setImageResource(R.drawable.ic_camera_flash_auto);
                break;

            case 0:
                flashButton.setImageResource(R.drawable.ic_camera_flash_off);
                break;

            case 1:
                flashButton.setImageResource(R.drawable.ic_camera_flash_on);
                break;

        }
    }

    // Facing modes: 0 = back, 1 = front
    final void toggleCameraFacing() {
        // Swaps back (0) and front (1); any other value is kept.
        int facing = facingMode;
        switch (facingMode) {

            case 0:
                facing = 1;
                break;

            case 1:
                facing = 0;
                break;

        }
        cameraView.setFacing(facing);
        facingMode = facing;
        // Re-applies the current flash mode to the newly selected camera.
        cameraView.setFlash(flashMode);
        saveCameraSettings();
        updateFacingIcon();
    }

    private void updateFacingIcon() {
        switch (facingMode) {

            case 0:
                facingButton.setImageResource(R.drawable.ic_camera_back);
                break;

            case 1:
                facingButton.setImageResource(R.drawable.ic_camera_front);
                break;

        }
    }

    private void saveCameraSettings() {
        // Reads the stored camera modes, overwrites both fields with the current values and writes
        // the object back.
        CameraModes cameraModes = App.getPreferences().getCamera();
        cameraModes.FLASH_MODE = flashMode;
        cameraModes.FACING_MODE = facingMode;
        App.getPreferences().setCamera(cameraModes);
    }

    /**
     * Two or more cameras show the facing button; one or more show the flash button. For example,
     * one camera hides facing and shows flash. If the count throws, it stays 0, so facing is
     * hidden and flash keeps the hidden state set in setupContent.
     */
    private void updateCameraAvailability() {
        int amountOfCameras = 0;
        try {
            amountOfCameras = Camera.getNumberOfCameras();
        } catch (Exception ex) {
            Logger.error("CameraActivity", "Getting amount of cameras failed, possibly because of missing permissions?", ex);
        }

        if (amountOfCameras >= 2) {
            facingButton.setVisibility(View.VISIBLE);
        } else {
            facingButton.setVisibility(View.GONE);
        }

        if (amountOfCameras > 0) {
            flashButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls within 1000 ms of the last accepted one are ignored. For example, with the last call
     * at 5000, a call at 6000 is dropped and one at 6001 runs. The first call after the camera was
     * stopped always runs.
     */
    private void takePhoto() {
        long now = System.currentTimeMillis();
        if (lastCaptureTime != 0 && lastCaptureTime + 1000 >= now) {
            return;
        }
        lastCaptureTime = System.currentTimeMillis();
        // Opens the camera view; CameraEventListener.onCameraOpened then enables the buttons. The
        // photo itself is taken later, through CaptureClickListener.
        cameraView.start();
    }

}
