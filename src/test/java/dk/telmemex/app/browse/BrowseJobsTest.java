/*
 * End-to-end browse jobs. Each test seeds server reactions or visits, signs in through AppRunner,
 * then drives taps, drags, back presses and dialogs. It asserts both on what the grids and badges
 * show and on what server.browse recorded. Grid and badge indices 0, 1 and 2 are Favorites,
 * Recommended and Likes.
 */
package dk.telmemex.app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.telmemex.app.R;
import dk.telmemex.app.ui.main.MainActivity;
import dk.telmemex.app.ui.main.browser.BrowserProfileActivity;
import dk.telmemex.app.ui.settings.SettingsActivity;
import dk.telmemex.app.ui.widget.BrowserTabBar;

/** The browse jobs, each as a user runs it, signed in against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest extends BrowseTestBase
{
    @Test
    public void mainScreenOpensOnRecommendedWithIntroductionAndCounters() throws Exception
    {
        // With carl already a favourite, Favorites holds carl and Recommended holds only bo,
        // giving the counts below.
        server.browse.react(id(anna), id(carl), "Favorite");
        Activity main = app.launchSignedIn(server, anna);
        app.run(1500);
        // The introduction overlay is still up, because this test never closes it.
        assertNotNull(main.findViewById(R.id.close_overlay_image_view));
        assertEquals(1, grids(main).get(0).getAdapter().getItemCount());
        assertEquals(1, grids(main).get(1).getAdapter().getItemCount());
        // The status view lives in the grid's parent, the grid fragment's layout.
        assertFalse("no loading message over the loaded grid",
                shown(((View) grids(main).get(1).getParent()).findViewById(R.id.browser_grid_fragment_statusview)));
        assertEquals("1", badges(main).get(0));
        assertEquals("0", badges(main).get(2));
        // This first back press is used up by the overlay, so the activity stays open.
        main.onBackPressed();
        app.run(300);
        assertNull("back closes the introduction", main.findViewById(R.id.close_overlay_image_view));
        ((TabLayout) main.findViewById(R.id.main_activity_tablayout)).getTabAt(2).select();
        ((BrowserTabBar) main.findViewById(R.id.browser_host_fragment_tabbar)).setCurrentItem(2);
        app.run(300);
        // The browse tab bar stays on Likes, item 2, across these two presses.
        main.onBackPressed();
        main.onBackPressed();
        app.run(300);
        assertEquals(2, ((BrowserTabBar) main.findViewById(R.id.browser_host_fragment_tabbar)).getCurrentItem());
        // Only the third press steps the tab bar back to Recommended, and the press after that
        // finishes the activity.
        main.onBackPressed();
        app.run(300);
        assertEquals(1, ((BrowserTabBar) main.findViewById(R.id.browser_host_fragment_tabbar)).getCurrentItem());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // Checked without run, which would pop and destroy the finished activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void dropOnLikeAsksFirstThenPostsAndCounts() throws Exception
    {
        Activity main = signInAndCloseIntroduction(anna);
        // Recommended lists bo then carl, so position 0 is bo.
        drag(main, 0, R.id.browser_host_fragment_dropzone_overlay_matching_targetview);
        // The first like asks for confirmation before anything is posted.
        dialog().findViewById(R.id.dialog_yes_button).performClick();
        app.run(1500);
        assertEquals("Likes", server.browse.status(id(anna), id(bo)));
        // Both grids now hold one: carl is left in Recommended and bo has moved to Likes.
        assertEquals(1, grids(main).get(1).getAdapter().getItemCount());
        assertEquals(1, grids(main).get(2).getAdapter().getItemCount());
        assertEquals("1", badges(main).get(2));
        drag(main, 0, R.id.browser_host_fragment_dropzone_overlay_favorites_targetview);
        // A favourite has its own first-time dialog, separate from the one the like already
        // showed.
        assertNotNull("the first favourite explains itself too", dialog());
    }

    @Test
    public void likeOnProfilePageMakesMatchAndLeavingRegistersVisit() throws Exception
    {
        // bo already likes anna, so her like completes a match.
        server.browse.react(id(bo), id(anna), "Likes");
        Activity main = signInAndCloseIntroduction(anna);
        tap(grids(main).get(1), 0);
        Activity page = app.run(500);
        assertEquals(BrowserProfileActivity.class, page.getClass());
        assertEquals("Bo", ((TextView) page.findViewById(R.id.browser_profile_activity_name_textview)).getText().toString());
        // Liking from the profile page asks the same confirmation as a drop on the like zone.
        page.findViewById(R.id.browser_profile_activity_like_button).performClick();
        app.run(300);
        dialog().findViewById(R.id.dialog_yes_button).performClick();
        app.run(1500);
        assertEquals("Match", server.browse.status(id(anna), id(bo)));
        assertEquals(page.getString(R.string.PROFILE_RELATIONSHIP_TEXT_MATCHED),
                ((TextView) page.findViewById(R.id.browser_profile_activity_status_textview)).getText().toString());
        // The visit is recorded only when the page is left, so it is counted after back.
        page.onBackPressed();
        assertEquals(MainActivity.class, app.run(1000).getClass());
        assertEquals(1, server.browse.visits(id(anna), id(bo)));
    }

    @Test
    public void visitorsShowOnOwnProfileTabAndOpenTheirProfile() throws Exception
    {
        // An unseen visit from bo lights the dot on the own-profile tab, index 2.
        server.browse.visit(id(bo), id(anna));
        Activity main = signInAndCloseIntroduction(anna);
        assertTrue(tabDot(main, 2));
        ((TabLayout) main.findViewById(R.id.main_activity_tablayout)).getTabAt(2).select();
        app.run(1000);
        // Opening the tab marks the visit seen, so the dot goes off.
        assertFalse(tabDot(main, 2));
        RecyclerView visits = main.findViewById(R.id.profile_visits_view_recyclerview);
        assertEquals(1, visits.getAdapter().getItemCount());
        // Tapping the visitor's row opens that visitor's profile page.
        tap(visits, 0);
        Activity page = app.run(500);
        assertEquals(BrowserProfileActivity.class, page.getClass());
        assertEquals("Bo", ((TextView) page.findViewById(R.id.browser_profile_activity_name_textview)).getText().toString());
    }

    @Test
    public void settingsSavedWithPatchShowChangesSaved() throws Exception
    {
        // Age bounds set before sign-in, so the settings screen starts with values to change.
        anna.addProperty("minimumAge", 18);
        anna.addProperty("maximumAge", 60);
        Activity main = signInAndCloseIntroduction(anna);
        ((TabLayout) main.findViewById(R.id.main_activity_tablayout)).getTabAt(2).select();
        app.run(500);
        assertTrue(showsText(main, "Anna"));
        main.findViewById(R.id.profile_fragment_settings_button).performClick();
        Activity settings = app.run(1000);
        assertEquals(SettingsActivity.class, settings.getClass());
        EditText minimumAge = settings.findViewById(R.id.settings_activity_minimum_age_edittext);
        // Focus then moves to the maximum field before saving, as a user leaving the minimum field
        // does.
        minimumAge.requestFocus();
        minimumAge.setText("30");
        settings.findViewById(R.id.settings_activity_maximum_age_edittext).requestFocus();
        settings.findViewById(R.id.settings_activity_save_button).performClick();
        // Saving finishes the settings screen, and the runner brings main back to the front.
        assertEquals(MainActivity.class, app.run(500).getClass());
        // The settings result code and data are handed to main directly with the settings intent,
        // so main's onActivityResult runs.
        shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        app.run(1500);
        // The server now holds the new minimum age of 30.
        assertEquals(30, server.users.get(id(anna)).get("minimumAge").getAsInt());
        assertTrue(showsText(main, main.getString(R.string.COMMON_CHANGES_SAVED)));
    }
}
