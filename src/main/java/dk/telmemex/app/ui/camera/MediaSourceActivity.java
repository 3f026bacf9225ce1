/*
 * Base class for the camera and crop screens. inflateContent reads openedFrom, which is required,
 * and imageSource from the intent extras. It then lets the subclass inflate its layout through
 * setupContent, and finally wires the bottom menu's image and gallery tabs and their highlights.
 * The gallery path runs checkReadStoragePermission, then pickFromGallery with request code 33,
 * whose result each subclass handles in onActivityResult.
 */
package dk.telmemex.app.ui.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.telmemex.app.R;
import dk.telmemex.app.ui.BaseActivity;
import dk.telmemex.app.util.ExtrasHelper;
import dk.telmemex.app.util.ImageUtils;
import dk.telmemex.app.animation.ViewAnimator;

public abstract class MediaSourceActivity extends BaseActivity {

    /**
     * Passed on to tracking calls and to the crop screen intent.
     */
    protected TrackingState openedFrom;
    /**
     * CropActivity overwrites this when a gallery pick replaces its image.
     */
    protected ImageSource imageSource;

    private View imageMenuHighlight;
    private View galleryMenuHighlight;


    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Extras are read before setupContent, so subclasses can use openedFrom and imageSource
        // while building their content.
        openedFrom = (TrackingState) ExtrasHelper.getSerializable(this, "OPENED_FROM_EXTRA");
        imageSource = ExtrasHelper.getEnum(this, "IMAGE_FROM_EXTRA", ImageSource.CAMERA);
        ExtrasHelper.requireNonNull(openedFrom);

        // The subclass layout must contain snack_bar_parent and the bottom menu views, because the
        // lookups below depend on them.
        setupContent(inflater, parent, savedInstanceState);

        setContentContainer((ViewGroup) findViewById(R.id.snack_bar_parent));

        TextView imageButton = findViewById(R.id.bottom_menu_image);
        TextView galleryButton = findViewById(R.id.bottom_menu_gallery);

        imageMenuHighlight = findViewById(R.id.bottom_menu_image_highlight);
        galleryMenuHighlight = findViewById(R.id.bottom_menu_gallery_highlight);

        ViewAnimator.addPressEffect(imageButton);
        imageButton.setOnClickListener(ImageMenuClickListener.getInstance());
        ViewAnimator.addPressEffect(galleryButton);
        galleryButton.setOnClickListener(GalleryMenuClickListener.create(this));

        updateMenuHighlight(imageSource);
    }

    protected abstract void setupContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);

    protected void pickFromGallery() {
        Intent intent = ImageUtils.createGetContentIntent();
        // 33 is the request code that both subclasses check in onActivityResult.
        startActivityForResult(intent, 33);
    }

    protected void checkReadStoragePermission() {
        // Asks again each time the permission is missing; the 133 grant is handled in
        // CameraActivity.onRequestPermissionsResult.
        switch (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            case PackageManager.PERMISSION_GRANTED:
                pickFromGallery();
                break;

            default:
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 133);
                break;

        }
    }

    protected void updateMenuHighlight(ImageSource imageSource) {
        // A null source makes the enum switch throw NullPointerException. Any other value hides
        // both highlights.
        switch (imageSource) {

            case CAMERA:
                imageMenuHighlight.setVisibility(View.VISIBLE);
                galleryMenuHighlight.setVisibility(View.GONE);
                break;

            case GALLERY:
                imageMenuHighlight.setVisibility(View.GONE);
                galleryMenuHighlight.setVisibility(View.VISIBLE);
                break;

            default:
                imageMenuHighlight.setVisibility(View.GONE);
                galleryMenuHighlight.setVisibility(View.GONE);
                break;

        }
    }

}
