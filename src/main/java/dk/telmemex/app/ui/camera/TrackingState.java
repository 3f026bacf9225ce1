/*
 * Flow an image is handled in; CameraTrackingHelper has events only for SIGN_UP.
 */
package dk.telmemex.app.ui.camera;

public enum TrackingState {
    SIGN_UP, CHAT, EDIT_PROFILE
}
