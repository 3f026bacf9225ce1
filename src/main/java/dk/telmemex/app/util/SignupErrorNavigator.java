package dk.telmemex.app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dk.telmemex.app.App;
import dk.telmemex.app.logging.Logger;

/**
 * Opens the support pages from the help action of an error. Each failure opens the support page
 * at its own section, in the browser.
 */
public final class SignupErrorNavigator {

    private static final String TAG = "SignupErrorNavigator";

    private SignupErrorNavigator() {
    }

    /**
     * The general help page.
     */
    public static void showHelp(@NonNull Context context) {
        openSupportPage(context, null);
    }

    /**
     * The phone number or the one-time code could not be verified.
     */
    public static void showVerificationFailed(@NonNull Context context) {
        openSupportPage(context, "verification-failed");
    }

    /**
     * A user with this phone number exists already.
     */
    public static void showUserExists(@NonNull Context context) {
        openSupportPage(context, "user-exists");
    }

    /**
     * The postal code was not found.
     */
    public static void showPostalCodeFailed(@NonNull Context context) {
        openSupportPage(context, "postal-code");
    }

    /**
     * The profile could not be created.
     */
    public static void showProfileFailed(@NonNull Context context) {
        openSupportPage(context, "profile-failed");
    }

    private static void openSupportPage(@NonNull Context context, @Nullable String section) {
        Uri.Builder uri = Uri.parse(App.getAppInfo().getSupportUrl()).buildUpon();
        if (section != null) {
            uri.fragment(section);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        // Callers may pass the application context, which needs a new task to start an activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "No browser to open " + intent.getData());
        }
    }
}
