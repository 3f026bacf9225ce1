package dk.telmemex.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import dk.telmemex.app.model.CameraModes;
import dk.telmemex.app.model.PhoneIdentity;
import dk.telmemex.app.model.ProfileActionFlags;
import dk.telmemex.app.util.GsonFactory;
import dk.telmemex.app.util.StringUtils;
import dk.telmemex.app.logging.Logger;

import java.util.Collections;

/**
 * Some writes below deliberately use commit so they complete synchronously.
 */
@SuppressLint("ApplySharedPref")
public class AppPreferences
{
    private static final String    PREFS_NAME = "AppPreferences";

    @SuppressWarnings("squid:S3008")
    private static final String    PREFS_KEY_CREATE_VERSION = PREFS_NAME + ".createVersion";
    private static final String    PREFS_KEY_MY_LOGIN = PREFS_NAME + ".prefsMyLogin";
    private static final String    PREFS_KEY_PUSH_REGISTRATION_ID = PREFS_NAME + ".prefsPushRegistrationId";
    private static final String    PREFS_KEY_LATEST_PROFILE_VISITS_HASH = PREFS_NAME + ".prefsLatestProfileVisitsHash";
    @SuppressWarnings("squid:S1192")
    private static final String    PREFS_KEY_FIRST_ACTION = PREFS_NAME + ".prefsFirstAction";
    private static final String    PREFS_KEY_INCOGNITO_SESSION_END_TIME = PREFS_NAME + ".prefsIncognitoSessionEndTime";
    private static final String    PREFS_KEY_NOTIFICATION_ID = PREFS_NAME + ".prefsNotificationId";
    @SuppressWarnings("squid:S1192")
    private static final String    PREFS_KEY_OVERLAY_SHOWN = PREFS_NAME + ".prefsOverlayShown";

    private static final String    PREFS_KEY_CAMERA = PREFS_NAME + ".prefsCamera";

    private static final String    PREFS_KEY_REFRESH_TOKEN = PREFS_NAME + ".prefsRefreshToken";

    /**
     * An empty list's hash is 1, so a stored value that was never set matches an empty visit list.
     */
    private static final int    EMPTY_LIST_HASH = Collections.EMPTY_LIST.hashCode();

    private final SharedPreferences preferences;

    public AppPreferences(@NonNull Context context, @NonNull AppInfo appInfo)
    {
        this(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), appInfo);
    }

    public AppPreferences(@NonNull SharedPreferences preferences, @NonNull AppInfo appInfo)
    {
        this.preferences = preferences;

        // If first run, record current version
        if (!preferences.contains(PREFS_KEY_CREATE_VERSION))
        {
            preferences.edit()
                    .putString(PREFS_KEY_CREATE_VERSION, appInfo.getFullVersion())
                    .apply();
        }

        Logger.debug("AppPreferences", "createdVersion=" + preferences.getString(PREFS_KEY_CREATE_VERSION, null));
    }

    /**
     * Reset preferences according to the provided scope.
     * @param resetScope The scope for the reset - {@link App.ResetScope}
     */
    public void reset(@NonNull App.ResetScope resetScope)
    {
        // Each scope clears a different amount: All wipes everything, Logout clears account data,
        // and a crash clears nothing.
        switch (resetScope)
        {
            case All:
                // Clear and commit all settings
                preferences.edit().clear().commit();
                break;
            case LogoutByCrash:
                // Preferences are kept on LogoutByCrash
                break;
            case Logout:
                // Reset all login/account settings and registration id's
                if (hasLogin())
                {
                    clearLogin();
                    clearPushRegistrationId();
                }

                // Reset overlay flag
                setOverlayShown(false);

                // Also clear the notificationId
                clearNotificationId();

                // Without the refresh token the next start cannot log straight back in
                clearRefreshToken();
                break;
            default:
                break;
        }
    }

    public void setLogin(@NonNull PhoneIdentity myLogin)
    {
        preferences.edit().putString(PREFS_KEY_MY_LOGIN, GsonFactory.createDefaultGson().toJson(myLogin)).apply();
    }

    @Nullable
    public PhoneIdentity getLogin()
    {
        String myLoginJson = preferences.getString(PREFS_KEY_MY_LOGIN, null);
        return GsonFactory.createDefaultGson().fromJson(myLoginJson, PhoneIdentity.class);
    }

    public boolean hasLogin()
    {
        return preferences.contains(PREFS_KEY_MY_LOGIN);
    }

    /**
     * Clear the stored login, immediately and synchronously.
     */
    public void clearLogin()
    {
        // commit makes the removal finish before hasLogin or a restart can see the old value.
        preferences.edit().remove(PREFS_KEY_MY_LOGIN).commit();
    }

    /**
     * The OAuth refresh token; the access token itself is only kept in memory.
     */
    public void setRefreshToken(@Nullable String refreshToken)
    {
        preferences.edit().putString(PREFS_KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    @Nullable
    public String getRefreshToken()
    {
        return preferences.getString(PREFS_KEY_REFRESH_TOKEN, null);
    }

    public boolean hasRefreshToken()
    {
        return !TextUtils.isEmpty(getRefreshToken());
    }

    private void clearRefreshToken()
    {
        preferences.edit().remove(PREFS_KEY_REFRESH_TOKEN).commit();
    }

    public void setPushRegistrationId(@NonNull String registrationId)
    {
        preferences.edit().putString(PREFS_KEY_PUSH_REGISTRATION_ID, registrationId).apply();
    }

    @CheckResult
    public String getPushRegistrationId()
    {
        // Returns an empty string, never null, when no id has been stored.
        return preferences.getString(PREFS_KEY_PUSH_REGISTRATION_ID, "");
    }

    private void clearPushRegistrationId()
    {
        preferences.edit().remove(PREFS_KEY_PUSH_REGISTRATION_ID).apply();
    }

    public int getLatestProfileVisitsHash()
    {
        return preferences.getInt(PREFS_KEY_LATEST_PROFILE_VISITS_HASH, EMPTY_LIST_HASH);
    }

    public void setLatestProfileVisitsHash(int value)
    {
        preferences.edit().putInt(PREFS_KEY_LATEST_PROFILE_VISITS_HASH, value).apply();
    }

    /**
     * Get the end time of the current incognito session in UNIX epoch time in milliseconds.
     * <p>
     * If the returned value is <b>{@code -1}</b> it means there is no current incognito session.
     * @return the end time in UNIX epoch millis or <b>{@code -1}</b> if not set
     */
    public long getIncognitoSessionEndTime()
    {
        return preferences.getLong(PREFS_KEY_INCOGNITO_SESSION_END_TIME, -1L);
    }

    /**
     * Persist the end time of the current incognito session.
     * @param value end time in UNIX epoch millis
     */
    public void setIncognitoSessionEndTime(long value)
    {
        preferences.edit().putLong(PREFS_KEY_INCOGNITO_SESSION_END_TIME, value).apply();
    }

    /**
     * Clear the current incognito session, immediately and synchronously.
     */
    public void clearIncognitoSessionEndTime()
    {
        // commit makes the session end immediately; getIncognitoSessionEndTime then returns -1.
        preferences.edit().remove(PREFS_KEY_INCOGNITO_SESSION_END_TIME).commit();
    }

    /**
     * Set the user's first action.
     * @param firstAction the first action, or {@code null} to clear it
     */
    public void setFirstAction(@Nullable ProfileActionFlags firstAction)
    {
        // Putting null removes the key, and getFirstAction then returns a fresh default.
        preferences.edit().putString(PREFS_KEY_FIRST_ACTION,
                (firstAction != null) ? GsonFactory.createDefaultGson().toJson(firstAction)
                                      : null).apply();
    }

    @NonNull
    public ProfileActionFlags getFirstAction()
    {
        String firstActionJson = preferences.getString(PREFS_KEY_FIRST_ACTION, null);
        // Missing or empty JSON yields a new default object, so the result is never null.
        return TextUtils.isEmpty(firstActionJson)
                ? new ProfileActionFlags()
                : GsonFactory.createDefaultGson().fromJson(firstActionJson, ProfileActionFlags.class);
    }

    public void clearNotificationId()
    {
        preferences.edit().putString(PREFS_KEY_NOTIFICATION_ID, "").apply();
    }

    public void setNotificationId(@Nullable String value)
    {
        // Null and empty values are ignored and keep the current id; use clearNotificationId to
        // reset it.
        if (!TextUtils.isEmpty(value))
            preferences.edit().putString(PREFS_KEY_NOTIFICATION_ID, value).apply();
    }

    public String getNotificationId()
    {
        return preferences.getString(PREFS_KEY_NOTIFICATION_ID, "");
    }

    public boolean hasNotificationId()
    {
        return !StringUtils.isEmpty(getNotificationId());
    }

    public void setOverlayShown(boolean value)
    {
        preferences.edit().putBoolean(PREFS_KEY_OVERLAY_SHOWN, value).apply();
    }

    public boolean isOverlayShown()
    {
        return preferences.getBoolean(PREFS_KEY_OVERLAY_SHOWN, false);
    }

    public void setCamera(@Nullable CameraModes value)
    {
        // A null value removes the key, and getCamera then falls back to a default.
        preferences.edit().putString(PREFS_KEY_CAMERA,
                (value != null) ? GsonFactory.createDefaultGson().toJson(value) : null).apply();
    }

    @NonNull
    public CameraModes getCamera()
    {
        String json = preferences.getString(PREFS_KEY_CAMERA, null);
        return TextUtils.isEmpty(json) ? new CameraModes() :
                GsonFactory.createDefaultGson().fromJson(json, CameraModes.class);
    }
}
