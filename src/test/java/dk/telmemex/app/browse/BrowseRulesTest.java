/*
 * Checks the rules the browse jobs rest on: which profiles each grid lists and how the counters
 * follow, paging of Favorites and Recommended, confirmation dialogs shown only once, incognito and
 * blocking keeping visits off the server, the unseen-visitor dot across launches, diff updates
 * from the visits manager, and profile sort order. Most tests seed the server before sign-in and
 * read back both the screen and server.browse.
 */
package dk.telmemex.app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.telmemex.app.App;
import dk.telmemex.app.AppRunner;
import dk.telmemex.app.R;
import dk.telmemex.app.manager.ProfileVisitsManager;
import dk.telmemex.app.model.ProfileVisit;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The rules the browse jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest extends BrowseTestBase
{
    @Test
    public void tabsShowWhatTheAccountChoseAndRecommendationsFollowPreferences() throws Exception
    {
        // A maximum age of 40 is what keeps carl out of Recommended.
        anna.addProperty("maximumAge", 40);
        JsonObject erik = server.addUser("45", "52345678", "Erik", "Male", "1995-01-01T00:00:00.000+0000");
        // erik blocked anna, so he never appears to her.
        server.browse.react(id(erik), id(anna), "Blocked");
        for (String name : new String[]{"Finn", "Gus", "Hans"})
        {
            // Building the number from the name's length and hash gives each of the three a
            // different number.
            JsonObject user = server.addUser("45", "6" + name.length() + name.hashCode(), name, "Male", "1992-01-01T00:00:00.000+0000");
            server.browse.react(id(anna), id(user), "Favorite");
        }
        server.browse.react(id(anna), id(dora), "Likes");
        // With two per page, the three favourites arrive as a full page of 2 and then a short page
        // of 1.
        server.browse.pageSize = 2;
        Activity main = signInAndCloseIntroduction(anna);
        app.run(1000);
        assertEquals("all three favourites, over two pages", 3, grids(main).get(0).getAdapter().getItemCount());
        int favoritesPages = 0;
        // Drains every request the server recorded and counts the Favorites pages; the short
        // second page ends the list, so the count is exactly 2.
        for (int i = server.requestCount(); i > 0; i--) if (server.takeRequest().getPath().startsWith("/api/v2/Favorites")) favoritesPages++;
        assertEquals("the end of the list is not asked for again", 2, favoritesPages);
        assertEquals("Bo only: Carl is too old, Dora a woman, Erik blocked her, the rest reacted to", 1, grids(main).get(1).getAdapter().getItemCount());
        assertEquals(1, grids(main).get(2).getAdapter().getItemCount());
        // The badge counts all three favourites, not only the first page.
        assertEquals("3", badges(main).get(0));
        assertEquals("1", badges(main).get(2));
    }

    @Test
    public void trashLeavesCountersAndAskedOnceOnly() throws Exception
    {
        Activity main = signInAndCloseIntroduction(anna);
        // Trashes bo, position 0 of Recommended.
        drag(main, 0, R.id.browser_host_fragment_dropzone_overlay_trash_targetview);
        // The first trash asks for confirmation.
        dialog().findViewById(R.id.dialog_yes_button).performClick();
        app.run(1500);
        assertEquals("Removed", server.browse.status(id(anna), id(bo)));
        assertEquals("0", badges(main).get(0));
        assertEquals("0", badges(main).get(2));
        assertEquals(1, grids(main).get(1).getAdapter().getItemCount());
        // carl has moved to position 0, and this drop posts at once with no dialog.
        drag(main, 0, R.id.browser_host_fragment_dropzone_overlay_trash_targetview);
        assertEquals("the second trash is not asked about", "Removed", server.browse.status(id(anna), id(carl)));
        assertEquals(0, grids(main).get(1).getAdapter().getItemCount());
    }

    @Test
    public void noVisitWhileIncognitoAndBlockClosesPageWithoutVisit() throws Exception
    {
        Activity main = signInAndCloseIntroduction(anna);
        // Incognito is turned on before the page opens, so leaving it records no visit.
        App.getSession().getManager().getIncognitoManager().startDefault();
        tap(grids(main).get(1), 0);
        app.run(500).onBackPressed();
        assertEquals(MainActivity.class, app.run(1000).getClass());
        assertEquals(0, server.browse.visits(id(anna), id(bo)));
        App.getSession().getManager().getIncognitoManager().stop();
        // bo is still in Recommended, so position 1 is carl, opened now with incognito off.
        tap(grids(main).get(1), 1);
        Activity page = app.run(500);
        // Blocking goes through the action menu, then the bottom sheet, then a reason dialog.
        page.findViewById(R.id.browser_profile_activity_action_menu_button).performClick();
        app.run(500);
        page.findViewById(R.id.browser_profile_activity_bottom_sheet_layout_block_button).performClick();
        app.run(500);
        dialog().findViewById(R.id.dialog_bad_behaviour_button).performClick();
        // Blocking closes the page and returns to main.
        assertEquals(MainActivity.class, app.run(1500).getClass());
        assertEquals("Blocked", server.browse.status(id(anna), id(carl)));
        // No visit is recorded even though incognito was off while the page was open.
        assertEquals(0, server.browse.visits(id(anna), id(carl)));
    }

    @Test
    public void profileDotStaysOffForSeenVisitorsAndReturnsForNewOnes() throws Exception
    {
        server.browse.visit(id(bo), id(anna));
        Activity main = signInAndCloseIntroduction(anna);
        ((TabLayout) main.findViewById(R.id.main_activity_tablayout)).getTabAt(2).select();
        // Opening the profile tab marks bo's visit seen.
        app.run(500);
        // After finishing, run pops main, leaving this runner's stack empty.
        main.finish();
        app.run(300);
        // A new runner simulates a fresh start, while the app's in-process state carries over
        // within the test.
        AppRunner again = new AppRunner();
        Activity second = again.launchSignedIn(server, anna);
        again.run(1000);
        // The dot stays off because bo's visit was already seen.
        assertFalse(tabDot(second, 2));
        second.finish();
        again.run(300);
        // A visit from carl is new, so the next launch shows the dot again.
        server.browse.visit(id(carl), id(anna));
        AppRunner third = new AppRunner();
        Activity last = third.launchSignedIn(server, anna);
        third.run(1000);
        assertTrue(tabDot(last, 2));
    }

    @Test
    public void reloadingVisitsAfreshKeepsListenersInStep() throws Exception
    {
        server.browse.visit(id(bo), id(anna));
        server.browse.visit(id(carl), id(anna));
        signInAndCloseIntroduction(anna);
        ProfileVisitsManager visits = App.getSession().getManager().getProfileVisits();
        // held counts the visits the listener believes in: set to the list size on
        // onVisitsAvailable, then moved by each diff's inserts and removals.
        int[] held = {0};
        ListUpdateCallback count = new ListUpdateCallback()
        {
            @Override public void onInserted(int position, int items) { held[0] += items; }
            @Override public void onRemoved(int position, int items) { held[0] -= items; }
            @Override public void onMoved(int from, int to) { }
            @Override public void onChanged(int position, int items, Object payload) { }
        };
        ProfileVisitsManager.ProfileVisitsListener listener = new ProfileVisitsManager.ProfileVisitsListenerAdapter()
        {
            @Override public void onVisitsAvailable(List<ProfileVisit> list, VisitsState state) { held[0] = list.size(); }
            @Override public void onVisitsChanged(DiffUtil.DiffResult diff, List<ProfileVisit> list) { diff.dispatchUpdatesTo(count); }
        };
        visits.addListener(listener);
        app.run(500);
        assertEquals(2, held[0]);
        // Reloads the visits; held stays 2 only if each diff's inserts and removals net out
        // against the list the listener last saw.
        visits.loadVisits(true, false);
        app.run(1000);
        assertEquals("a listener that follows the diffs holds the two visits", 2, held[0]);
    }

    @Test
    public void profilesWithAStatusDateSortBeforeThoseWithout()
    {
        // dated has the larger sort order, 5 against 1, yet sorts first, so a status date outranks
        // the recommended sort order in compareTo.
        RecommendedProfile dated = new RecommendedProfile.RecommendedProfileBuilder("dated").setStatusModifiedDate(new Date()).setRecommendedSortOrder(5).build();
        RecommendedProfile undated = new RecommendedProfile.RecommendedProfileBuilder("undated").setRecommendedSortOrder(1).build();
        List<RecommendedProfile> profiles = new ArrayList<>(Arrays.asList(dated, undated));
        Collections.sort(profiles);
        assertEquals(Arrays.asList(dated, undated), profiles);
    }

    @Test
    public void fullRecommendationPageRefillsWhenHalfIsGone() throws Exception
    {
        // Adds 17 men to bo and carl, 19 men in all; the numbers run from 700000010 to 700000026.
        for (int i = 0; i < 17; i++) server.addUser("45", "7000000" + (10 + i), "Man " + (10 + i), "Male", "1990-01-01T00:00:00.000+0000");
        Activity main = signInAndCloseIntroduction(anna);
        int page = grids(main).get(1).getAdapter().getItemCount();
        assertEquals("a full page of the grid's size times three", App.getAppInfo().getBrowserGridSize() * 3, page);
        // Drops page minus page / 2, just over half: a page of 9 means 9 - 4 = 5 drops.
        for (int dropped = 0; dropped < page - page / 2; dropped++)
        {
            drag(main, 0, R.id.browser_host_fragment_dropzone_overlay_trash_targetview);
            // Only the first trash asks, so later drops find no dialog.
            if (dialog() != null) dialog().findViewById(R.id.dialog_yes_button).performClick();
        }
        app.run(1000);
        // With a page of 9, the grid ends at 19 - 5 = 14 once the next page has arrived.
        assertEquals("the rest of the 19 men comes with the next page", 19 - (page - page / 2), grids(main).get(1).getAdapter().getItemCount());
    }
}
