/*
 * Tests the mail tab on tab page 3. The server is seeded with mails for the user, the app signs
 * in, and the assertions read the list's adapter, its status overlay and the mail screen's
 * WebView. tap sends a real down and up touch pair, so the list's own touch handling opens a mail.
 * Other tests check that a listener added while a mail screen is open hears of no load, that the
 * loading overlay stays hidden over loaded mail even after the fragment rebuilds its view, and
 * that no mail shows the empty state.
 */
package dk.telmemex.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.manager.MailManager;
import dk.telmemex.app.ServerTest;
import dk.telmemex.app.ui.main.MainActivity;
import dk.telmemex.app.model.Mail;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.ui.main.chat.mail.MailActivity;
import dk.telmemex.app.ui.widget.dialog.StatusView;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MailTest extends ServerTest
{
    JsonObject anna;

    @Before
    public void startServer() throws Exception
    {
        anna = server.addUser("45", "12345678", "Anna", "Female", "1990-05-17T00:00:00.000+0000");
    }

    /**
     * Touches the row's centre in the list's coordinates, since getLeft and getTop are relative to
     * the parent. For example, a row with top 200 and height 100 gives y = 250. Both events go
     * through dispatchTouchEvent, 50 ms apart, so listeners on the RecyclerView see a tap rather
     * than a performClick.
     */
    static void tap(RecyclerView list, View row)
    {
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void listPagesOpensOneMailAndRefreshes() throws Exception
    {
        String userId = anna.get("id").getAsString();
        // Twenty-five mails, each with a Markdown body in which the text mail i is bold.
        for (int i = 1; i <= 25; i++) server.chat.addMail(userId, "Mail " + i, "About " + i, "# Welcome\n\nThis is **mail " + i + "**");
        MainActivity main = (MainActivity) app.launchSignedIn(server, anna);
        RecyclerView list = new ConversationsTest.Tabs(app).page(main, 3).findViewById(R.id.mail_list_fragment_recycler_view);
        // The first page holds 20 items, and the overlay must not cover them.
        assertEquals(20, list.getAdapter().getItemCount());
        assertFalse("no loading message over the loaded mail", shown(main.findViewById(R.id.mail_list_fragment_statusview)));
        // Scrolling far past the end loads the next page, which brings the remaining 5 mails for
        // 25 in all.
        list.scrollBy(0, 100000);
        app.run(1000);
        assertEquals(25, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        app.run(500);
        View newest = list.getChildAt(0);
        // Newest first, so the top row is the last mail added, and it shows its unread marker.
        assertEquals("Mail 25", ((TextView) newest.findViewById(R.id.conversation_name)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.conversation_unread_indicator_view).getVisibility());
        tap(list, newest);
        Activity mail = app.run(1500);
        assertEquals(MailActivity.class, mail.getClass());
        // The Robolectric WebView shadow keeps the last HTML loaded with a base URL, so the
        // Markdown render can be checked as a plain string.
        String html = shadowOf((WebView) mail.findViewById(R.id.mail_activity_body_markdownview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<strong>mail 25</strong>"));

        mail.onBackPressed();
        app.run(1000);
        // Index 24 is the 25th mail, the one opened. The server now has it seen, and the row's
        // marker turns INVISIBLE rather than GONE.
        assertFalse(server.chat.mails.get(userId).get(24).get("isUnseen").getAsBoolean());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.conversation_unread_indicator_view).getVisibility());
    }

    @Test
    public void reopeningALoadedMailLeavesNoLoadRunning() throws Exception
    {
        server.chat.addMail(id(anna), "Mail 1", "About 1", "Hello");
        MainActivity main = (MainActivity) app.launchSignedIn(server, anna);
        RecyclerView list = new ConversationsTest.Tabs(app).page(main, 3).findViewById(R.id.mail_list_fragment_recycler_view);
        tap(list, list.getChildAt(0));
        app.run(1500).onBackPressed();
        app.run(1000);
        // Opens the same mail again after it was loaded once.
        tap(list, list.getChildAt(0));
        assertEquals(MailActivity.class, app.run(1500).getClass());
        // A screen that starts listening now is told of a load only if one runs.
        AtomicInteger loads = new AtomicInteger();
        // Only onLoadingChanged counts; the other callbacks ignore what they are told.
        MailManager.MailManagerListener listener = new MailManager.MailManagerListener()
        {
            @Override
            public void onMailsChanged(List<Mail> oldMails, List<Mail> newMails, boolean hasMore, boolean loading, Bundle extras)
            {
            }

            @Override
            public void onLoadingChanged(boolean hasMore)
            {
                loads.incrementAndGet();
            }

            @Override
            public void onError(ServiceCallback.ServiceErrorType errorType, Bundle extras)
            {
            }
        };
        App.getSession().getManager().getMailManager().addListener(listener);
        app.run(500);
        // Zero calls after 500 ms means no load was running when the listener was added.
        assertEquals(0, loads.get());
    }

    @Test
    public void statusOverlayShowsOnRequest() throws Exception
    {
        server.chat.addMail(id(anna), "Mail 1", "About 1", "Hello");
        MainActivity main = (MainActivity) app.launchSignedIn(server, anna);
        StatusView status = new ConversationsTest.Tabs(app).page(main, 3).findViewById(R.id.mail_list_fragment_statusview);
        // The overlay is hidden once the mail has loaded and appears only after an explicit
        // showLoading call.
        assertFalse(shown(status));
        status.showLoading();
        app.run(500);
        assertTrue(shown(status));
    }

    @Test
    public void listViewRebuiltByTheSameFragmentShowsNoLoadingOverItsMail() throws Exception
    {
        server.chat.addMail(id(anna), "Mail 1", "About 1", "# Welcome");
        MainActivity main = (MainActivity) app.launchSignedIn(server, anna);
        View page = new ConversationsTest.Tabs(app).page(main, 3);
        Fragment list = null;
        // Finds the child fragment whose view is tab page 3 by searching each top-level fragment's
        // child manager.
        for (Fragment host : main.getSupportFragmentManager().getFragments())
        {
            for (Fragment child : host.getChildFragmentManager().getFragments()) if (child.getView() == page) list = child;
        }
        // Detaching and then attaching with commitNow destroys and rebuilds the view
        // synchronously, while the same fragment instance keeps running.
        list.getFragmentManager().beginTransaction().detach(list).commitNow();
        list.getFragmentManager().beginTransaction().attach(list).commitNow();
        app.run(500);
        assertFalse("no loading message over the loaded mail", shown(list.getView().findViewById(R.id.mail_list_fragment_statusview)));
    }

    @Test
    public void noMailShowsEmptyState() throws Exception
    {
        MainActivity main = (MainActivity) app.launchSignedIn(server, anna);
        View page = new ConversationsTest.Tabs(app).page(main, 3);
        // With no mail seeded, the status view shows the empty title and its image.
        assertEquals(main.getString(R.string.MAIL_LIST_EMPTY_TITLE),
                ((TextView) page.findViewById(R.id.status_view_textview)).getText().toString());
        assertTrue("with its picture", page.findViewById(R.id.status_view_imageview).isShown());
    }
}
