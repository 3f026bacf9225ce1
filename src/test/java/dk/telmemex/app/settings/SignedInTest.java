/*
 * Base class for tests of the signed-in user's own profile. Before each test it adds one user to
 * the test server with extra profile fields, grants camera and storage permissions, and registers
 * MediaStoreStandIn under MediaStore.AUTHORITY so media-store queries reach it. A test then calls
 * openProfileTab to launch signed in as that user and select the third tab. photo writes a
 * solid-colour JPEG to use as a picked or captured image, and shows searches the window's views
 * for an exact text.
 */
package dk.telmemex.app.settings;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaStoreStandIn;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import dk.telmemex.app.R;
import dk.telmemex.app.ServerTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Starts the server with one signed-in user, and opens the own profile tab as the user does. */
public abstract class SignedInTest extends ServerTest
{
    /**
     * The JSON object that addUser returned, with the profile properties set on it afterwards;
     * openProfileTab passes this same object to launchSignedIn.
     */
    JsonObject user;

    @Before
    public void startServer() throws Exception
    {
        user = server.addUser("45", "12345678", "Anna", "Female", "1990-05-17T00:00:00.000+0000");
        user.addProperty("postalCode", "1000");
        user.addProperty("city", "København K");
        user.addProperty("description", "Hello");
        user.addProperty("minimumAge", 25);
        user.addProperty("maximumAge", 40);
        user.addProperty("maximumDistance", 50);
        // Granting these up front lets camera and gallery code pass its permission checks without
        // a prompt appearing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without this registration, queries against the media-store authority would find no
        // provider in the Robolectric environment.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Signs in and opens the own profile tab. */
    Activity openProfileTab() throws InterruptedException
    {
        // Tab indexes are zero-based, so getTabAt(2) selects the third tab.
        Activity main = app.launchSignedIn(server, user);
        ((TabLayout) main.findViewById(R.id.main_activity_tablayout)).getTabAt(2).select();
        // Gives the tab switch 500 ms of app time, then returns the activity that app.run reports.
        return app.run(500);
    }

    /** A small JPEG in the app's files, as a picked or photographed image. */
    static File photo(String name, int color) throws IOException
    {
        // The same name gives the same path, so a second call overwrites the earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // JPEG is lossy, so pixels read back from this file are close to the given colour but
            // not always exact.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static int red()
    {
        return Color.RED;
    }

    /** Whether a view of the activity's window shows the text (a snackbar, a label). */
    static boolean shows(Activity activity, String text)
    {
        // Starting at the decor view covers this window's whole view tree, including a snackbar
        // placed inside it; dialogs have their own windows and are not searched.
        return shows(activity.getWindow().getDecorView(), text);
    }

    static boolean shows(View view, String text)
    {
        // The search is depth-first and stops at the first match. contentEquals compares
        // characters exactly and case-sensitively, and visibility is not checked, so a GONE view
        // with the text still counts.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
