/*
 * Handles the accept button on the crop screen. It first records an image-confirmed tracking event
 * for the current source, either camera or gallery. It then shows the busy state and hands the
 * cropped bitmap to CroppedImageSaveTask, whose result finishes the crop screen.
 */
package dk.telmemex.app.ui.camera;

import android.graphics.Bitmap;
import android.view.View;

final class AcceptCropClickListener implements View.OnClickListener {

    private final CropActivity activity;


    private AcceptCropClickListener(CropActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(CropActivity activity) {
        return new AcceptCropClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        switch (activity.imageSource) {

            case CAMERA:
                CameraTrackingHelper.trackImageConfirmedCamera(activity.openedFrom);
                break;

            case GALLERY:
                CameraTrackingHelper.trackImageConfirmedGallery(activity.openedFrom);
                break;

            // Any other source skips tracking, but the crop is still saved.
            default:
                break;

        }
        activity.showBusy(true);
        Bitmap croppedImage = activity.cropView.getCroppedImage();
        new CroppedImageSaveTask(activity).execute(new Bitmap[]{croppedImage});
    }

}
