/*
 * An end-to-end sign-up test. It verifies a new number, takes a photo, and fills in gender, name,
 * birthday, postal code and profile text. Finishing must land on MainActivity with a session
 * account whose id matches the server's new user. The test then checks each stored field on the
 * server, including the city found from the postal code.
 */
package dk.telmemex.app.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.ui.main.MainActivity;
import dk.telmemex.app.ui.sign_up.SignupActivity;
import dk.telmemex.app.ui.widget.BrowserTabBar;

@RunWith(RobolectricTestRunner.class)
public class SignupTest extends SignupSteps
{
    @Test
    public void newUserSignsUpWithPhotoAndEndsOnMainScreen() throws Exception
    {
        Activity signup = verifiedPhone("87654321");
        takePhoto(signup);
        // After the camera returns, the sign-up activity is still in front.
        assertEquals(SignupActivity.class, app.run(0).getClass());
        ((BrowserTabBar) signup.findViewById(R.id.select_gender_tabbar)).getTab(1).performClick();
        ((EditText) signup.findViewById(R.id.name_edittext)).setText("Mads");
        // The month is zero-based, so 4 is May and the server stores "1990-05-17".
        pickBirthday(signup, 1990, 4, 17);
        ((EditText) signup.findViewById(R.id.postal_code_edittext)).setText("2100");
        app.run(1000);
        // The city is filled in from the postal code lookup.
        assertEquals("København Ø", ((TextView) signup.findViewById(R.id.city_textview)).getText().toString());
        signup.findViewById(R.id.next_button).performClick();
        app.run(500);
        ((EditText) signup.findViewById(R.id.profile_text_edittext)).setText("Glad for cykelture");
        // The text has 18 characters and the counter shows 482, so it counts down the characters
        // left from 500.
        assertEquals("482", ((TextView) signup.findViewById(R.id.profile_text_counter)).getText().toString());
        signup.findViewById(R.id.next_button).performClick();
        app.run(500);
        signup.findViewById(R.id.next_button).performClick();

        assertEquals(MainActivity.class, app.run(3000).getClass());
        assertTrue(App.getSession().hasAccount());
        // The server finds users by "45" joined to the number.
        JsonObject user = server.userByPhone("4587654321");
        assertEquals(user.get("id").getAsString(), App.getSession().getAccount().getId());
        assertEquals("Mads", user.get("name").getAsString());
        assertEquals("Male", user.get("gender").getAsString());
        assertEquals("1990-05-17", user.get("birthday").getAsString().substring(0, 10));
        assertEquals("København Ø", user.get("city").getAsString());
        assertEquals("Glad for cykelture", user.get("description").getAsString());
        // Only the URL prefix is fixed; the rest of the image path is chosen by the server.
        assertTrue(user.get("profileImage").getAsString().startsWith("http://localhost:8089/images/avatars/"));
    }
}
