/*
 * Sends analytics events to Crashlytics Answers, with each event and attribute name read from
 * Android string resources so the wording lives outside the code. Each public log method builds an
 * EventBuilder for one event, adds its own arguments and passes it to logEvent. logEvent then adds
 * the device, app and platform attributes, plus profile attributes when the session has an
 * account, and sends the event. logScreenCreation is the one exception: it uses literal names and
 * sends a plain CustomEvent without those shared attributes.
 */
package dk.telmemex.app.analytics;

import android.content.res.Configuration;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.model.SearchPreferences;
import dk.telmemex.app.logging.Logger;

public class AnalyticsEvents {


    public static void logSplashLogIn(boolean success) {
        logEvent(new EventBuilder(R.string.SPLASH_LOG_IN)
                .withBoolean(R.string.ARG_SUCCESS, success));
    }

    public static void logLandingSignUpOpened() {
        logEvent(new EventBuilder(R.string.LANDING_SIGN_UP_OPENED));
    }

    public static void logLandingLogInOpened() {
        logEvent(new EventBuilder(R.string.LANDING_LOG_IN_OPENED));
    }

    public static void logLandingVideoOpened() {
        logEvent(new EventBuilder(R.string.LANDING_VIDEO_OPENED));
    }

    public static void logLandingHintsSwiped() {
        logEvent(new EventBuilder(R.string.LANDING_HINTS_SWIPED));
    }

    public static void logSignUpOtpRequested() {
        logEvent(new EventBuilder(R.string.SIGN_UP_OTP_REQUESTED));
    }

    public static void logSignUpOtp(boolean success) {
        logEvent(new EventBuilder(R.string.SIGN_UP_OTP)
                .withBoolean(R.string.ARG_SUCCESS, success));
    }

    public static void logSignUpDismissAccepted(String fragmentName) {
        // An empty or null screen name is reported through Logger as an error, and the event is
        // not sent at all.
        if (TextUtils.isEmpty(fragmentName)) {
            Logger.error("Tracking", "Trying to log " + resolveString(R.string.SIGN_UP_DISMISS_ACCEPTED)
                    + " with an empty fragmentName, something is wrong");
        } else
            logEvent(new EventBuilder(R.string.SIGN_UP_DISMISS_ACCEPTED)
                    .withString(R.string.ARG_SCREEN_NAME, fragmentName));
    }

    public static void logSignUpDismissCancelled(String fragmentName) {
        if (TextUtils.isEmpty(fragmentName)) {
            Logger.error("Tracking", "Trying to log " + resolveString(R.string.SIGN_UP_DISMISS_CANCELLED)
                    + " with an empty fragmentName, something is wrong");
        } else
            logEvent(new EventBuilder(R.string.SIGN_UP_DISMISS_CANCELLED)
                .withString(R.string.ARG_SCREEN_NAME, fragmentName));
    }

    public static void logSignUpProfileTextHintsSwiped() {
        logEvent(new EventBuilder(R.string.SIGN_UP_PROFILE_TEXT_HINTS_SWIPED));
    }

    public static void logSignUpProfileTextCharCount(int count) {
        logEvent(new EventBuilder(R.string.SIGN_UP_PROFILE_TEXT_CHAR_COUNT)
                .withInteger(R.string.ARG_COUNT, count));
    }

    public static void logSignUpCompleted(boolean success) {
        logEvent(new EventBuilder(R.string.SIGN_UP_COMPLETED)
                .withBoolean(R.string.ARG_SUCCESS, success));
    }

    public static void logSignUpImageSelectedCamera() {
        logEvent(new EventBuilder(R.string.SIGN_UP_IMAGE_SELECTED_CAMERA));
    }

    public static void logSignUpImageSelectedGallery() {
        logEvent(new EventBuilder(R.string.SIGN_UP_IMAGE_SELECTED_GALLERY));
    }

    public static void logSignUpImageConfirmedCamera() {
        logEvent(new EventBuilder(R.string.SIGN_UP_IMAGE_CONFIRMED_CAMERA));
    }

    public static void logSignUpImageConfirmedGallery() {
        logEvent(new EventBuilder(R.string.SIGN_UP_IMAGE_CONFIRMED_GALLERY));
    }

    public static void logSignUpImageHintsSwiped() {
        logEvent(new EventBuilder(R.string.SIGN_UP_IMAGE_HINTS_SWIPED));
    }

    public static void logLogInOtpRequested() {
        logEvent(new EventBuilder(R.string.LOG_IN_OTP_REQUESTED));
    }

    public static void logLogInOtp(boolean success) {
        logEvent(new EventBuilder(R.string.LOG_IN_OTP)
                .withBoolean(R.string.ARG_SUCCESS, success));
    }

    public static void logIntroVideoDurationSeen(int duration) {
        logEvent(new EventBuilder(R.string.INTRO_VIDEO_DURATION_SEEN)
                .withInteger(R.string.ARG_DURATION, duration));
    }

    /**
     * Reads the text through the App singleton, so every event and attribute name needs the
     * application instance to be created first.
     */
    private static String resolveString(@StringRes int stringRes) {
        return App.getInstance().getString(stringRes);
    }

    /**
     * Booleans are sent as resource strings rather than Java's "true"/"false", so the values in
     * the dashboard follow BOOL_TRUE and BOOL_FALSE.
     */
    private static String resolveBoolean(boolean value) {
        return resolveString(value ? R.string.BOOL_TRUE : R.string.BOOL_FALSE);
    }

    /**
     * Adds the attributes shared by every resource-named event just before it is sent, so the
     * individual log methods only add their own arguments.
     */
    private static void logEvent(EventBuilder eventBuilder) {
        eventBuilder.withString(R.string.ARG_DEVICE_ID, App.getSession().getDeviceIdentifier());
        eventBuilder.withString(R.string.ARG_APP_VERSION_NAME, App.getAppInfo().getVersionName());
        eventBuilder.withString(R.string.ARG_PLATFORM, resolveString(R.string.PLATFORM_ANDROID));
        // Profile attributes are added only while an account is in the session, so events logged
        // before sign-in or log-in carry only device, version and platform.
        if (App.getSession().getAccount() != null) {
            OwnProfile account = App.getSession().getAccount();
            if (account.getGender() != null) {
                eventBuilder.withString(R.string.ARG_GENDER, account.getGender().toString());
            }
            if (account.getGenderPreference() != null) {
                eventBuilder.withString(R.string.ARG_GENDER_PREFERENCE, account.getGenderPreference().toString());
            }
            // Age is added only when a birthday is set. Gender, preference, postal code and
            // membership are likewise left out when missing rather than sent empty.
            if (account.getBirthday() != null) {
                eventBuilder.withInteger(R.string.ARG_AGE, account.getAge());
            }
            if (!TextUtils.isEmpty(account.getPostalCode())) {
                eventBuilder.withString(R.string.ARG_POSTAL_CODE, account.getPostalCode());
            }
            if (account.getMembership() != null) {
                eventBuilder.withString(R.string.ARG_MEMBERSHIP, account.getMembership().toString());
            }
            eventBuilder.withBoolean(R.string.ARG_IS_OPEN_CHAT, account.isOpenChat());
            // The preference range is read without a null check, unlike the optional fields above,
            // and its three numbers are always sent for a logged-in account.
            SearchPreferences preferences = account.getPreferenceRange();
            eventBuilder.withInteger(R.string.ARG_MINIMUM_AGE, preferences.minimumAge);
            eventBuilder.withInteger(R.string.ARG_MAXIMUM_AGE, preferences.maximumAge);
            eventBuilder.withInteger(R.string.ARG_MAXIMUM_DISTANCE, preferences.maximumDistance);
        }
        Answers.getInstance().logCustom(eventBuilder);
    }

    /**
     * The created flag maps to "Created" or "Recreated". An orientation other than landscape or
     * portrait keeps its raw number; for example, 0 (ORIENTATION_UNDEFINED) becomes "Unknown
     * orientation (0)".
     */
    public static void logScreenCreation(boolean created, int orientation) {
        String activityCreation = created ? "Created" : "Recreated";
        String orientationText;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                orientationText = "Landscape";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                orientationText = "Portrait";
                break;
            default:
                orientationText = "Unknown orientation" + " (" + orientation + ")";
                break;
        }
        Answers.getInstance().logCustom(new CustomEvent("Screen")
                .putCustomAttribute("ActivityCreation", activityCreation)
                .putCustomAttribute("Orientation", orientationText));
    }

    /**
     * A CustomEvent whose constructor and with* methods take string resource ids and resolve them
     * to text. Each with* method returns the same instance, so calls can be chained.
     */
    private static class EventBuilder extends CustomEvent {

        public EventBuilder(@StringRes int eventName) {
            super(resolveString(eventName));
        }

        public EventBuilder withString(@StringRes int name, String value) {
            putCustomAttribute(resolveString(name), value);
            return this;
        }

        public EventBuilder withBoolean(@StringRes int name, boolean value) {
            putCustomAttribute(resolveString(name), resolveBoolean(value));
            return this;
        }

        /**
         * Takes Integer so that int arguments are boxed and stored as Answers' numeric attribute
         * rather than as text.
         */
        public EventBuilder withInteger(@StringRes int name, Integer value) {
            putCustomAttribute(resolveString(name), value);
            return this;
        }
    }
}
