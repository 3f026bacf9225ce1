/*
 * Robolectric tests of the checks made during sign-up. A phone number that already has a user
 * gives an error with a help action. Back on the phone step asks whether to cancel and returns to
 * the landing screen. The basic-information step checks the name, the age limits and the postal
 * code, in that order. next presses Next and reads the latest snackbar, and helpAction finds that
 * snackbar's action button.
 */
package dk.telmemex.app.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dk.telmemex.app.R;
import dk.telmemex.app.ui.onboarding.OnboardingLandingActivity;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SignupChecksTest extends SignupSteps
{
    @Test
    public void numberThatHasAUserShowsThatErrorWithHelp() throws Exception
    {
        // A user with this number makes the later entry of the same number a duplicate.
        server.addUser("45", "12345678", "Anna", "Female", "1990-05-17T00:00:00.000+0000");
        Activity signup = openSignup();
        enterPhone(signup, "12345678");

        assertEquals(signup.getString(R.string.SIGNUP_PHONE_ERROR_ALREADY_EXISTS), lastError(signup));
        // The error must leave the phone step showing instead of advancing.
        assertTrue(signup.findViewById(R.id.phonenumber_edittext).isShown());
        helpAction(signup).performClick();
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // The help link is an ACTION_VIEW intent whose URI fragment names the user-exists case.
        assertEquals("user-exists", help.getData().getFragment());
    }

    @Test
    public void backOnThePhoneStepAsksWhetherToCancel() throws Exception
    {
        Activity signup = openSignup();
        signup.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(signup.getString(R.string.SIGNUP_CANCEL_SIGNUP),
                ((TextView) dialog.findViewById(R.id.dialog_title_textview)).getText().toString());
        dialog.findViewById(R.id.dialog_ok_button).performClick();
        // Confirming the cancel dialog goes to the onboarding landing screen.
        assertEquals(OnboardingLandingActivity.class, app.run(500).getClass());
    }

    @Test
    public void basicInformationChecksNameAgeLimitsAndPostalCode() throws Exception
    {
        Activity signup = verifiedPhone("23456789");
        takePhoto(signup);
        String unknownPostalCode = signup.getString(R.string.SIGNUP_LOCATION_ERROR_INVALID_ZIP_CODE);

        // With every field empty, the name error comes first, which shows the order in which the
        // checks run.
        assertEquals(signup.getString(R.string.SIGNUP_NAME_ERROR_MISSING_FIELD), next(signup));
        ((EditText) signup.findViewById(R.id.name_edittext)).setText("  Ida ");

        // 18 years old tomorrow is too young; 18 today passes the age check and stops at the postal code.
        pickBirthday(signup, yearsAgo(18, 1));
        // The minimum is passed into the message as the string "18".
        assertEquals(signup.getString(R.string.SIGNUP_BIRTHDAY_MINIMUM_AGE_ERROR_MESSAGE, "18"), next(signup));
        pickBirthday(signup, yearsAgo(18, 0));
        // Once the age passes, the next error is the postal code, which is still empty.
        assertEquals(unknownPostalCode, next(signup));
        // 100 is past the maximum of 99; the day before turning 100 is not.
        pickBirthday(signup, yearsAgo(100, 0));
        // The maximum is passed into the message as "99". A birthday exactly 100 years ago fails,
        // and one day later passes.
        assertEquals(signup.getString(R.string.SIGNUP_BIRTHDAY_REALLY_OLD_DATE_ERROR_MESSAGE, "99"), next(signup));
        pickBirthday(signup, yearsAgo(100, 1));
        assertEquals(unknownPostalCode, next(signup));

        ((EditText) signup.findViewById(R.id.postal_code_edittext)).setText("0000");
        // The lookup runs after typing, without pressing Next, so the error must appear within
        // this wait.
        app.run(1000);
        assertEquals(unknownPostalCode, lastError(signup));
        assertEquals(signup.getString(R.string.SIGNUP_OTP_BUTTON_HELP), helpAction(signup).getText().toString());
        // An unknown code shows no city.
        assertEquals(View.GONE, signup.findViewById(R.id.city_textview).getVisibility());
        assertTrue(signup.findViewById(R.id.postal_code_edittext).isShown());

        // A known code's city does not stay behind for an unknown code typed after it.
        ((EditText) signup.findViewById(R.id.postal_code_edittext)).setText("2100");
        app.run(1000);
        ((EditText) signup.findViewById(R.id.postal_code_edittext)).setText("0000");
        app.run(1000);
        // After a known code, the next press gives the generic error, not the unknown-code
        // message. The field still showing confirms that the step did not advance.
        assertEquals(signup.getString(R.string.DEFAULT_ERROR_MESSAGE), next(signup));
        assertTrue(signup.findViewById(R.id.postal_code_edittext).isShown());
    }

    /**
     * Presses Next, waits 500 ms and returns the snackbar text that is then in the window, or null
     * if there is none.
     */
    String next(Activity signup) throws Exception
    {
        signup.findViewById(R.id.next_button).performClick();
        app.run(500);
        return lastError(signup);
    }

    void pickBirthday(Activity signup, Calendar date) throws Exception
    {
        // Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so the value is passed
        // on unchanged.
        pickBirthday(signup, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Takes the current date in the default time zone, goes back the given number of years, then
     * moves forward dayLater days; Calendar.add carries over months and years. For example, years
     * 18 and dayLater 1 gives someone who turns 18 tomorrow.
     */
    static Calendar yearsAgo(int years, int dayLater)
    {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -years);
        date.add(Calendar.DAY_OF_MONTH, dayLater);
        return date;
    }

    static TextView helpAction(Activity activity)
    {
        TextView action = null;
        for (TextView view : find(activity.getWindow().getDecorView(), TextView.class))
        {
            // Keeps the last match in depth-first order; returns null when no snackbar action is
            // in the tree.
            if (view.getId() == R.id.snackbar_action) action = view;
        }
        return action;
    }
}
