/*
 * A login test: a server user, then the landing screen's login button, the phone number, and the
 * code the server issued for it. It must end on MainActivity with a session holding an account.
 */
package dk.telmemex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.ServerTest;
import dk.telmemex.app.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest
{
    @Test
    public void logInWithPhoneNumberAndCode() throws Exception
    {
        server.addUser("45", "12345678", "Anna", "Female", "1990-05-17T00:00:00.000+0000");
        app.launch();
        app.run(2000).findViewById(R.id.landing_activity_login_button).performClick();
        Activity login = app.run(500);
        ((EditText) login.findViewById(R.id.phonenumber_edittext)).setText("12345678");
        login.findViewById(R.id.next_button).performClick();
        // The server must have issued the code before lastCode reads it, which is why this waits
        // 1500 ms.
        app.run(1500);
        ((EditText) login.findViewById(R.id.code_edittext)).setText(server.lastCode("4512345678"));
        login.findViewById(R.id.next_button).performClick();
        assertEquals(MainActivity.class, app.run(3000).getClass());
        assertTrue(App.getSession().hasAccount());
    }
}
