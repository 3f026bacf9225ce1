/*
 * Exercises the feedback screen from the io.tpa.tpalib library and the reports it sends to
 * ReplacementServer. One test opens the screen on a screenshot, draws a stroke in a picked colour,
 * adds a comment and sends. It then decodes the uploaded PNG and counts pixels of that colour. The
 * other test pauses the main screen and polls the server for session and event reports. Both read
 * server.profile.reports while holding the server's monitor, and lastWindow and clickables reach
 * popups that sit outside the activity's own view tree.
 */
package dk.telmemex.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import io.tpa.tpalib.feedback.FeedbackActivity;
import io.tpa.tpalib.resources.Resources;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest extends SignedInTest
{
    @Test
    public void drawOnTheScreenshotCommentAndSend() throws Exception
    {
        Activity main = app.launchSignedIn(server, user);
        String screenshot = app.screenshot("feedback-source").getAbsolutePath();
        // The screenshot's file path is passed as the screen's screenshotPath extra.
        Activity feedback = app.open(new Intent(main, FeedbackActivity.class).putExtra("screenshotPath", screenshot));
        // Focus is given by hand before time runs, so the screen gets the callback a device sends
        // when its window gains focus.
        feedback.onWindowFocusChanged(true);
        app.run(1500);
        View topBar = feedback.findViewById(Resources.Ids.feedback_top_bar);
        // Top plus translation must come to 0 within half a pixel, meaning the bar has moved fully
        // into place.
        assertEquals("the top bar comes in to the top", 0f, topBar.getTop() + topBar.getTranslationY(), 0.5f);

        feedback.findViewById(Resources.Ids.feedback_button_color).performClick();
        // The colour button opens a popup window; its third clickable view is the colour checked
        // against ui_draw_color_3 below.
        clickables(lastWindow()).get(2).performClick();
        View drawing = feedback.findViewById(Resources.Ids.screenshot_view);
        float x = drawing.getWidth() / 2f, y = drawing.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A horizontal stroke through the centre: down 60 px left of it, then move and up 60 px
        // right of it, 120 px in all.
        drawing.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - 60, y, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + 60, y, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x + 60, y, 0));

        feedback.findViewById(Resources.Ids.feedback_button_comment).performClick();
        View comment = lastWindow();
        ((EditText) comment.findViewById(Resources.Ids.feedback_comment_text)).setText("The save button is hidden");
        comment.findViewById(Resources.Ids.feedback_button_ok).performClick();
        feedback.findViewById(Resources.Ids.feedback_button_send).performClick();

        // The sent report's body holds the message, with the comment and the image as Base64 PNG.
        JsonObject message = waitForReport("feedback").getAsJsonObject("message");
        assertEquals("The save button is hidden", message.get("comment").getAsString());
        byte[] png = Base64.getDecoder().decode(message.get("image").getAsString());
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertNotNull(picture);
        int blue = feedback.getResources().getColor(Resources.Colors.ui_draw_color_3);
        int drawn = 0;
        for (int px = 0; px < picture.getWidth(); px++)
        {
            // Counts only pixels exactly equal to the picked colour; blended edge pixels are not
            // counted.
            for (int py = 0; py < picture.getHeight(); py++) if (picture.getPixel(px, py) == blue) drawn++;
        }
        // More than 20 matching pixels is taken to mean the stroke is in the image.
        assertTrue("no stroke in the picked colour", drawn > 20);
    }

    @Test
    public void sessionAndEventReportsReachTheServer() throws Exception
    {
        Activity main = app.launchSignedIn(server, user);
        // The user leaves the app: the session ends and the events collected go with it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        app.run(2500);
        List<String> seen = new ArrayList<>();
        long until = System.currentTimeMillis() + 5000;
        // Polls for up to 5000 ms and stops early once all three report types have been seen.
        while (System.currentTimeMillis() < until && !(seen.contains("sessionStart") && seen.contains("sessionEnd") && seen.contains("trackingEvent")))
        {
            Thread.sleep(100);
            // Cleared on each pass, so seen reflects only the reports present now.
            seen.clear();
            synchronized (server)
            {
                for (JsonObject report : server.profile.reports)
                {
                    if (!report.get("kind").getAsString().equals("reports")) continue;
                    // Each reports body is an array of requests; the keys of each request name its
                    // report type.
                    for (JsonElement request : report.getAsJsonArray("body")) seen.addAll(request.getAsJsonObject().keySet());
                }
            }
        }
        assertTrue(seen.toString(), seen.contains("sessionStart"));
        assertTrue(seen.toString(), seen.contains("trackingEvent"));
        assertTrue(seen.toString(), seen.contains("sessionEnd"));
    }

    /**
     * Polls every 100 ms for up to 5000 ms and returns the body of the first report of that kind,
     * or fails the test with an AssertionError.
     */
    JsonObject waitForReport(String kind) throws InterruptedException
    {
        long until = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < until)
        {
            synchronized (server)
            {
                for (JsonObject report : server.profile.reports)
                {
                    if (report.get("kind").getAsString().equals(kind)) return report.getAsJsonObject("body");
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No " + kind + " report reached the server");
    }

    /** The newest window on the screen: a popup the screen opened. */
    @SuppressWarnings("unchecked")
    static View lastWindow() throws Exception
    {
        // Reads WindowManagerGlobal's hidden mViews list by reflection; it holds the root view of
        // each window added, the newest last. An empty list makes get(-1) throw.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field field = global.getDeclaredField("mViews");
        field.setAccessible(true);
        List<View> views = (List<View>) field.get(instance);
        return views.get(views.size() - 1);
    }

    static List<View> clickables(View view)
    {
        List<View> found = new ArrayList<>();
        // Collects views that have click listeners in depth-first pre-order, a parent before its
        // children, so list positions follow layout order.
        if (view.hasOnClickListeners()) found.add(view);
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(clickables(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }
}
