/*
 * Seeds the server with four users after ServerTest has started it; JUnit runs the superclass's
 * @Before first. Provides the browse tests' lookups and gestures: grids and badges are found by id
 * while walking the window's views, taps and drags are sent as synthetic touch and drag events
 * through Screens, and each gesture then runs the AppRunner clock so the app can react.
 */
package dk.telmemex.app.browse;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.ServerTest;
import dk.telmemex.app.model.ProfileCategory;
import dk.telmemex.app.ui.main.browser.BrowserGridItemView;
import dk.telmemex.app.ui.main.browser.Dropzones;

import java.util.ArrayList;
import java.util.List;

/** The server with a woman looking for men, two men and a woman, and the steps the browse tests share. */
abstract class BrowseTestBase extends ServerTest
{
    JsonObject anna;
    JsonObject bo;
    JsonObject carl;
    JsonObject dora;

    @Before
    public void startServer() throws Exception
    {
        anna = server.addUser("45", "12345678", "Anna", "Female", "1990-05-17T00:00:00.000+0000");
        bo = server.addUser("45", "22345678", "Bo", "Male", "1988-05-17T00:00:00.000+0000");
        carl = server.addUser("45", "32345678", "Carl", "Male", "1985-05-17T00:00:00.000+0000");
        dora = server.addUser("45", "42345678", "Dora", "Female", "1985-05-17T00:00:00.000+0000");
    }

    /** The grids of the browse tab, in tab order: Favorites, Recommended, Likes. */
    static List<RecyclerView> grids(Activity main)
    {
        List<RecyclerView> grids = new ArrayList<>();
        for (RecyclerView view : Screens.all(main.getWindow().getDecorView(), RecyclerView.class))
        {
            // Every browse page reuses the same grid id, so the id alone cannot tell the grids
            // apart; only their order in Screens.all does.
            if (view.getId() == R.id.browser_grid_fragment_recyclerview) grids.add(view);
        }
        return grids;
    }

    /** The badge texts of the browse tabs, in tab order. */
    static List<String> badges(Activity main)
    {
        List<String> badges = new ArrayList<>();
        for (TextView view : Screens.all(main.findViewById(R.id.browser_host_fragment_tabbar), TextView.class))
        {
            // A hidden badge is recorded as an empty string, not skipped, so indices stay aligned
            // with the tabs.
            if (view.getId() == R.id.browser_tab_badge_textview) badges.add(view.getVisibility() == View.VISIBLE ? view.getText().toString() : "");
        }
        return badges;
    }

    /** Taps the cell at the position of the grid. */
    void tap(RecyclerView grid, int position) throws InterruptedException
    {
        // findViewByPosition returns null for a cell not laid out, so the position must be on
        // screen.
        View cell = grid.getLayoutManager().findViewByPosition(position);
        // Down and up share one time, a tap with no time between them.
        long down = SystemClock.uptimeMillis();
        Screens.touch(grid, cell, MotionEvent.ACTION_DOWN, down);
        Screens.touch(grid, cell, MotionEvent.ACTION_UP, down);
        // 1500 ms lets whatever the tap starts, such as a profile page, open and load.
        app.run(1500);
    }

    /**
     * Long-presses the cell of the Recommended grid and drops it on the zone, as a finger does: the window
     * carries the drag to the zones (Robolectric has no drag session, so the drag's DragInfo is built here).
     */
    void drag(Activity main, int position, int zoneId) throws InterruptedException
    {
        // Drags always come from Recommended, grid 1.
        RecyclerView grid = grids(main).get(1);
        View cell = grid.getLayoutManager().findViewByPosition(position);
        long down = SystemClock.uptimeMillis();
        Screens.touch(grid, cell, MotionEvent.ACTION_DOWN, down);
        // Holding for 800 ms outlasts the platform's long-press timeout, so the cell starts its
        // drag.
        app.run(800);
        BrowserGridItemView holder = (BrowserGridItemView) grid.getChildViewHolder(cell);
        // The profile comes from the Recommended manager at the same position, so the grid and the
        // manager must be in step.
        Dropzones.DragInfo info = new Dropzones.DragInfo(ProfileCategory.Recommended, holder,
                App.getSession().getManager().getProfileManager(ProfileCategory.Recommended).getProfile(position),
                position, holder.getAvatarView().getAvatarImageView());
        int[] zones = {R.id.browser_host_fragment_dropzone_overlay_trash_targetview,
                R.id.browser_host_fragment_dropzone_overlay_favorites_targetview,
                R.id.browser_host_fragment_dropzone_overlay_matching_targetview};
        // Every zone first gets DRAG_STARTED, as all listening views do in a real drag.
        for (int zone : zones) Screens.drag(main.findViewById(zone), DragEvent.ACTION_DRAG_STARTED, info, false);
        Screens.drag(main.findViewById(zoneId), DragEvent.ACTION_DRAG_ENTERED, info, false);
        // Only the chosen zone gets ENTERED and DROP.
        Screens.drag(main.findViewById(zoneId), DragEvent.ACTION_DROP, info, false);
        // ENDED goes to all zones, closing the drag for each of them.
        for (int zone : zones) Screens.drag(main.findViewById(zone), DragEvent.ACTION_DRAG_ENDED, info, true);
        // Lifting the finger afterwards ends the cell's touch sequence.
        Screens.touch(grid, cell, MotionEvent.ACTION_UP, down);
        app.run(500);
    }

    /** The dialog on screen, or null. */
    static Dialog dialog()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so one that is not showing counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Whether a text view on the screen shows the text. */
    static boolean showsText(Activity activity, String text)
    {
        for (TextView view : Screens.all(activity.getWindow().getDecorView(), TextView.class))
        {
            // isShown requires every ancestor to be visible too, and contentEquals compares the
            // characters whatever the CharSequence type.
            if (view.isShown() && text.contentEquals(view.getText())) return true;
        }
        return false;
    }

    /** Signs in and closes the one-time introduction overlay. */
    Activity signInAndCloseIntroduction(JsonObject user) throws InterruptedException
    {
        Activity main = app.launchSignedIn(server, user);
        app.run(1500);
        View close = main.findViewById(R.id.close_overlay_image_view);
        // The overlay appears only on a first sign-in, so there may be nothing to close.
        if (close != null) close.performClick();
        app.run(300);
        return main;
    }
}
