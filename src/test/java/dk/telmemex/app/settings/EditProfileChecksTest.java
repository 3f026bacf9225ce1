/*
 * Checks input rules on the edit profile screen: the postal code lookup and the description's
 * remaining-characters counter. Both tests reach the screen through the profile tab's image
 * button.
 */
package dk.telmemex.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.telmemex.app.R;

@RunWith(RobolectricTestRunner.class)
public class EditProfileChecksTest extends SignedInTest
{
    @Test
    public void postalCodeIsLookedUpAtFourDigitsAndAnUnknownOneIsRefused() throws Exception
    {
        openProfileTab().findViewById(R.id.profile_fragment_pick_imagebutton).performClick();
        Activity edit = app.run(500);
        EditText postalCode = edit.findViewById(R.id.edit_profile_activity_postal_code_edittext);
        EditText city = edit.findViewById(R.id.edit_profile_activity_city_edittext);
        postalCode.setText("500");
        app.run(800);
        // With three digits no lookup happens, so the city field keeps its single-space text.
        assertEquals(" ", city.getText().toString());
        postalCode.setText("9999");
        app.run(1200);
        // An unknown four-digit code leaves the city blank and shows the invalid-code message.
        assertEquals(" ", city.getText().toString());
        assertTrue(shows(edit, edit.getString(R.string.SIGNUP_LOCATION_ERROR_INVALID_ZIP_CODE)));

        // The refused code is not taken into the profile, so save has nothing to send.
        edit.onBackPressed();
        app.run(1000);
        // Back leaves the server's postal code and city at the values the user had before.
        assertEquals("1000", user.get("postalCode").getAsString());
        assertEquals("København K", user.get("city").getAsString());
    }

    @Test
    public void descriptionCounterShowsWhatIsLeftAndGoesNegative() throws Exception
    {
        openProfileTab().findViewById(R.id.profile_fragment_pick_imagebutton).performClick();
        Activity edit = app.run(500);
        int limit = edit.getResources().getInteger(R.integer.max_profile_text_length);
        EditText description = edit.findViewById(R.id.edit_profile_activity_description_edittext);
        TextView counter = edit.findViewById(R.id.profile_text_counter);
        description.setText("Hi");
        // The counter shows limit minus length, so two characters leave limit − 2.
        assertEquals(String.valueOf(limit - 2), counter.getText().toString());
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < limit + 10; i++) longText.append('a');
        description.setText(longText);
        // limit + 10 characters are 10 too many, shown as -10 rather than held at zero.
        assertEquals("-10", counter.getText().toString());
    }
}
