/*
 * Manages one profile gallery slot. It wraps the registry's image at its index, or a blank image
 * past the end, and keeps the shared ProfileEditRegistry in step while that image is deleted or
 * replaced through REST calls. uploadImage first writes the local path into the registry,
 * crop-rotates the file, then sends an update or upload request. Depending on the result, that
 * request either fills in the server id and URL or rolls the entry back. deleteImage removes the
 * entry before asking the server to delete it, and both start by cancelling any pending call.
 */
package dk.telmemex.app.ui.settings;

import android.content.Context;
import android.text.TextUtils;

import dk.telmemex.app.App;
import dk.telmemex.app.manager.ProfileEditRegistry;
import dk.telmemex.app.model.ProfileImage;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.util.Cancelable;
import dk.telmemex.app.util.CancellableCallback;
import dk.telmemex.app.util.ImageUtils;
import dk.telmemex.app.logging.Logger;

import java.io.Serializable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

public class ProfileGalleryCell implements Serializable {
    private final ProfileEditRegistry galleryManager = App.getSession().getManager().getListenerRegistry();
    /**
     * Final, so the cell always works on the one object chosen in the constructor. uploadImage and
     * handleUploadFailure edit its imageUrl in place.
     */
    private final ProfileImage image;

    /**
     * These calls are tracked so cancelPendingCalls can stop them before each new delete or
     * upload.
     */
    private Call<Void> deleteCall;
    private Call<ProfileImage> updateCall;

    /**
     * Slot position passed to the registry's replace and notify calls.
     */
    private int index;

    public ProfileGalleryCell(int index) {
        this.index = index;

        int imagesSize = galleryManager.getImages().size();
        // Example: with three stored images, cells 0 to 2 wrap them, while cell 3 gets a fresh
        // ProfileImage built from two empty strings that the registry does not yet hold.
        image = imagesSize > index ? galleryManager.getImages().get(index) : new ProfileImage("", "");
    }

    public void cancelPendingCalls() {
        // Cancels any delete or upload call still in flight.
        if (deleteCall != null) {
            deleteCall.cancel();
            // Clearing the reference lets a later call skip the already-cancelled request.
            deleteCall = null;
        }

        if (updateCall != null) {
            updateCall.cancel();
            updateCall = null;
        }
    }

    public boolean isUploaded() {
        return !image.isEmpty();
    }

    /**
     * Moves the cell one slot toward the front; later replace and notify calls use the new index.
     */
    public void decrementIndex() {
        --index;
    }

    public void deleteImage() {
        cancelPendingCalls();

        // When isUploaded() reports true, the method logs and returns without touching the
        // registry or the server.
        if (image.isUploaded()) {
            Logger.error("GalleryCell", "Ignoring deleting gallery image. The image seems to never have been uploaded?!");
            handleDeleteFailure();
            return;
        }

        // The entry leaves the registry and the deselection is announced before the request is
        // sent. A server error is only logged, so the entry stays removed.
        removeImageFromManager();

        deleteCall = App.getRestClient().getUserImagesService().deleteProfileGalleryImage(image.imageId);
        deleteCall.enqueue(new ServiceCallback<Void>() {
            @Override
            public void onSuccess(Void result) {}

            @Override
            public void onError(ServiceErrorType errorType, int code, Throwable throwable) {
                Logger.error("GalleryCell", "Gallery image delete failed!");
                handleDeleteFailure();
            }
        });
    }

    public Cancelable uploadImage(final Context context, String path) {
        cancelPendingCalls();

        // Captured before imageUrl is overwritten. A failure restores this URL, and the update
        // call addresses the server image by this id.
        final String imageId = image.imageId;
        final String imageUrl = image.imageUrl;
        final boolean isNew = !image.isEmpty();
        // Pointing the image at the local path lets the registry show the chosen file while it is
        // processed and sent.
        image.imageUrl = path;
        // isNew holds when the image is not empty; the entry is then replaced at index, and
        // otherwise the image is appended.
        if (isNew) {
            galleryManager.replaceImage(image, index);
        } else {
            galleryManager.addImage(image);
        }

        galleryManager.notifyValueSelected(index);

        Logger.info("GalleryCell", "Processing image...");
        // The returned Cancelable covers the crop-rotate processing. The request started
        // afterwards is kept in updateCall instead.
        return ImageUtils.loadImagePart(context, image.imageUrl, new ImageUtils.CropRotateTaskFactory(), new CancellableCallback<MultipartBody.Part, Throwable>() {
            @Override
            public void onSuccess(MultipartBody.Part result) {
                onImageProcessed(result);
            }

            @Override
            public void onCancel() {
                Logger.info("GalleryCell", "Processing image cancelled.");
            }

            @Override
            public void onError(Throwable error) {
                onImageProcessingFailed(error);
            }

            public void onImageProcessed(MultipartBody.Part part) {
                Logger.info("GalleryCell", "Processing image success.");

                // Both branches send image.imageId as a text/plain part beside the processed
                // image. The update branch also passes the id captured before processing.
                if (isNew) {
                    updateCall = App.getRestClient().getUserImagesService().updateProfileGalleryImage(imageId, RequestBody.create(MediaType.parse("text/plain"), image.imageId), part);
                    updateCall.enqueue(new ServiceCallback<ProfileImage>() {
                        @Override
                        public void onSuccess(ProfileImage imageResponse) {
                            Logger.info("GalleryCell", "Success uploading image.");
                            handleUploadSuccess(imageResponse);
                        }

                        @Override
                        public void onError(ServiceErrorType errorType, int code, Throwable throwable) {
                            Logger.error("GalleryCell", "Error uploading image.");
                            handleUploadFailure(isNew, imageUrl);
                        }
                    });
                } else {
                    updateCall = App.getRestClient().getUserImagesService().uploadProfileGalleryImage(RequestBody.create(MediaType.parse("text/plain"), image.imageId), part);
                    updateCall.enqueue(new ServiceCallback<ProfileImage>() {
                        @Override
                        public void onSuccess(ProfileImage imageResponse) {
                            Logger.info("GalleryCell", "Success uploading image.");
                            handleUploadSuccess(imageResponse);
                        }

                        @Override
                        public void onError(ServiceErrorType errorType, int code, Throwable throwable) {
                            Logger.error("GalleryCell", "Error uploading image.");
                            handleUploadFailure(isNew, imageUrl);
                        }
                    });
                }
            }

            public void onImageProcessingFailed(Throwable throwable) {
                Logger.error("GalleryCell", "Processing image failed.", throwable);
                handleUploadFailure(isNew, imageUrl);
            }
        });
    }

    /**
     * Used by deleteImage and by a failed upload that had appended the image. The deselection is
     * reported at the cell's current index.
     */
    private void removeImageFromManager() {
        galleryManager.removeImage(image);
        galleryManager.notifyValueDeselected(index);
    }

    private void handleDeleteFailure() {
        Logger.error("GalleryCell", "onDeleteFailure");
    }

    /**
     * A response lacking an id or URL leaves the entry on its local path and only calls
     * notifySelections. Otherwise the entry still keyed by the local path from uploadImage takes
     * the server's id and URL, then notifyToggles runs.
     */
    private void handleUploadSuccess(ProfileImage imageResponse) {
        if (TextUtils.isEmpty(imageResponse.imageId) || TextUtils.isEmpty(imageResponse.imageUrl)) {
            galleryManager.notifySelections();
        } else {
            galleryManager.updateImage(image.imageUrl, imageResponse.imageId, imageResponse.imageUrl);
            galleryManager.notifyToggles();
        }
    }

    /**
     * Undoes what uploadImage did, for both processing and upload errors: an added image is removed
     * again, and a replaced one, still stored, gets its earlier URL back and stays. A cancelled
     * processing step does not come here, so its entry stays.
     */
    private void handleUploadFailure(boolean replacing, String previousUrl) {
        if (replacing) {
            image.imageUrl = previousUrl;
            image.isBeingReplaced = false;
            galleryManager.notifyValueSelected(index);
        } else {
            removeImageFromManager();
        }
        Logger.error("GalleryCell", "onUploadFailure");
    }

}
