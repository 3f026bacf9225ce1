/*
 * Helpers shared by the sign-up tests, each acting as a user would and waiting on app.run between
 * steps. openSignup goes from the landing screen to the phone step. verifiedPhone builds on
 * enterPhone, reading the code the test server issued for the number. takePhoto goes through the
 * camera and crop screens, and pickBirthday fills in the date dialog. lastError and find search
 * the window's view tree, and the other tests build their checks on them.
 */
package dk.telmemex.app.signup;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dk.telmemex.app.R;
import dk.telmemex.app.ServerTest;

import java.util.ArrayList;
import java.util.List;

/** The steps of sign-up as a user takes them, shared by the sign-up tests. */
abstract class SignupSteps extends ServerTest
{
    @Before
    public void startServer() throws Exception
    {
        // Without these grants, the avatar click in takePhoto might stop at a permission request
        // instead of opening the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** From the landing screen's create-user button to the phone step. */
    Activity openSignup() throws Exception
    {
        app.launch();
        // 2000 ms lets the launch reach the landing screen before its button is clicked.
        app.run(2000).findViewById(R.id.landing_activity_create_user_button).performClick();
        return app.run(500);
    }

    void enterPhone(Activity signup, String number) throws Exception
    {
        ((EditText) signup.findViewById(R.id.phonenumber_edittext)).setText(number);
        signup.findViewById(R.id.next_button).performClick();
        // The wait gives the server call that Next makes time to finish before the caller reads
        // errors or the code.
        app.run(1000);
    }

    /** Phone number, the code the server sent, and the confirmation: ends on the basic information step. */
    Activity verifiedPhone(String number) throws Exception
    {
        Activity signup = openSignup();
        enterPhone(signup, number);
        ((EditText) signup.findViewById(R.id.code_edittext)).setText(server.lastCode("45" + number));
        // The first Next submits the code. The second, after the wait, confirms and moves on to
        // basic information.
        signup.findViewById(R.id.next_button).performClick();
        app.run(1000);
        signup.findViewById(R.id.next_button).performClick();
        app.run(500);
        return signup;
    }

    /** Takes a photo with the in-app camera and accepts the crop. */
    void takePhoto(Activity signup) throws Exception
    {
        // The avatar opens the camera. Capture and accept then return the cropped image to the
        // sign-up screen within the final 1500 ms.
        signup.findViewById(R.id.avatar_view_wrapper).performClick();
        app.run(500).findViewById(R.id.capture).performClick();
        app.run(1000).findViewById(R.id.accept).performClick();
        app.run(1500);
    }

    /**
     * month is zero-based, as DatePicker.updateDate takes it.
     */
    void pickBirthday(Activity signup, int year, int month, int day) throws Exception
    {
        signup.findViewById(R.id.birthday_edittext).performClick();
        app.run(300);
        // The cast throws ClassCastException if the latest dialog is not a support AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Takes the first DatePicker in the dialog's tree and sets the date directly instead of
        // scrolling the picker.
        find(dialog.getWindow().getDecorView(), DatePicker.class).get(0).updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(200);
    }

    /** The message of the error snackbar shown last, or null. */
    static String lastError(Activity activity)
    {
        String message = null;
        for (TextView text : find(activity.getWindow().getDecorView(), TextView.class))
        {
            // Keeps the last match in depth-first order, so with several snackbars in the tree the
            // one found latest wins.
            if (text.getId() == R.id.snackbar_text) message = text.getText().toString();
        }
        return message;
    }

    /**
     * Collects views in depth-first pre-order, including the root itself, so a parent comes before
     * its children.
     */
    static <T extends View> List<T> find(View view, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
