/*
 * Turns image events from the camera screen into analytics calls, with one static method for each
 * pair of source (camera or gallery) and step (selected or confirmed). Every method switches on
 * the TrackingState it is given. Only SIGN_UP has a matching event; CHAT or EDIT_PROFILE instead
 * write an error log under the tag CameraTracking that names the method and the state.
 */
package dk.telmemex.app.ui.camera;

import dk.telmemex.app.analytics.AnalyticsEvents;
import dk.telmemex.app.logging.Logger;

public class CameraTrackingHelper {

    /**
     * For example, trackImageSelectedCamera(TrackingState.CHAT) sends no analytics event and only
     * logs the unsupported state.
     */
    public static void trackImageSelectedCamera(TrackingState state) {
        switch (state) {
            case SIGN_UP:
                AnalyticsEvents.logSignUpImageSelectedCamera();
                break;
            default:
                Logger.error("CameraTracking", "trackImageSelectedCamera - Unsupported tracking state: " + state.toString());
        }
    }

    public static void trackImageSelectedGallery(TrackingState state) {
        switch (state) {
            case SIGN_UP:
                AnalyticsEvents.logSignUpImageSelectedGallery();
                break;
            default:
                Logger.error("CameraTracking", "trackImageSelectedGallery - Unsupported tracking state: " + state.toString());
        }
    }

    public static void trackImageConfirmedCamera(TrackingState state) {
        switch (state) {
            case SIGN_UP:
                AnalyticsEvents.logSignUpImageConfirmedCamera();
                break;
            default:
                Logger.error("CameraTracking", "trackImageConfirmedCamera - Unsupported tracking state: " + state.toString());
        }
    }

    public static void trackImageConfirmedGallery(TrackingState state) {
        switch (state) {
            case SIGN_UP:
                AnalyticsEvents.logSignUpImageConfirmedGallery();
                break;
            default:
                Logger.error("CameraTracking", "trackImageConfirmedGallery - Unsupported tracking state: " + state.toString());
        }
    }
}
