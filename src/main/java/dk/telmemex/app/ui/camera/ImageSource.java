/*
 * Names the two places an image can come from: camera or gallery.
 */
package dk.telmemex.app.ui.camera;

public enum ImageSource {
    CAMERA, GALLERY
}
