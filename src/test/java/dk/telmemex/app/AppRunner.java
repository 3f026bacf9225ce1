/*
 * Drives the app under Robolectric the way a device would. A stack of activity controllers stands
 * in for the back stack. open builds each activity and pauses and stops the one beneath it. run
 * advances the main looper in 100 ms slices, opening every activity the app started and popping
 * every one that finished. Results go back to callers through returnTo, using the two result maps
 * that run fills. current tracks the top activity, so launch or open must come before run, and
 * screenshot needs a non-null current.
 */
package dk.telmemex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import dk.telmemex.server.ReplacementServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Runs the app in Robolectric as a user would: opens activities as the app starts them and lets the clock run. */
public class AppRunner
{
    /**
     * The head of the deque is the front activity: push, peek and pop all work on the head.
     */
    final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Null before the first open and again once the last activity has finished and been popped.
     */
    Activity current;
    /** Activities started for a result: their caller hears it when they finish. */
    final Set<Activity> forResult = new HashSet<>();
    /** Activities opened through a caller's IntentSender for a result (the store's purchase screen), with the request code. */
    final Map<Activity, Integer> senderResults = new HashMap<>();

    /**
     * Starts the app signed in as the given user of the server, as after an earlier log-in: only the refresh
     * token is kept, so the splash refreshes it, loads the account and opens the main screen.
     */
    public Activity launchSignedIn(ReplacementServer server, JsonObject user) throws InterruptedException
    {
        // Tokens are issued straight by the server for the user's id and the access token is
        // dropped, so the app itself must perform the refresh.
        App.getPreferences().setRefreshToken(server.issueTokens(user.get("id").getAsString()).get("refresh_token").getAsString());
        launch();
        // Returns whatever is on top after 3000 ms of looper time.
        return run(3000);
    }

    /** Opens the launcher activity, as tapping the app's icon does. */
    public Activity launch()
    {
        // The package manager resolves the launcher entry declared in the manifest, so the test
        // starts wherever the real icon would.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(launcher);
    }

    public Activity open(Intent intent)
    {
        try
        {
            // Works only for explicit intents whose component names a class on the test classpath.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> previous = stack.peek();
            // The caller is paused before the new activity is created, matching the platform
            // order.
            if (previous != null) previous.pause();
            // setup() takes the new activity through create, start and resume, so it is in front
            // when pushed.
            ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
            stack.push(next);
            if (previous != null)
            {
                // The caller is stopped only after the new activity resumed; a caller that already
                // called finish(), such as a splash that hands over, is destroyed at once instead
                // of waiting in the back.
                previous.stop();
                if (previous.get().isFinishing()) close(previous);
            }
            current = next.get();
            return current;
        }
        catch (ClassNotFoundException e)
        {
            // A component naming a missing class surfaces as an unchecked failure, so callers need
            // not declare ClassNotFoundException.
            throw new IllegalStateException(e);
        }
    }

    /** Lets the clock and the network run for the given time, following each activity the app starts. */
    public Activity run(long millis) throws InterruptedException
    {
        // Time moves in whole 100 ms slices, so the length rounds up: run(250) idles three slices,
        // 300 ms, and run(0) only returns current.
        for (long passed = 0; passed < millis; passed += 100)
        {
            // A short real sleep lets background threads such as network calls progress on wall
            // time between looper steps.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            {
                // Read before open replaces current; a request code below zero means no result was
                // asked for, as with a plain start.
                ShadowActivity.IntentForResult started = current == null ? null : shadowOf(current).getNextStartedActivityForResult();
                // A start with no component, such as an implicit share or view intent, is consumed
                // and dropped while an activity is in front.
                if (current != null && next.getComponent() == null) continue;
                // The last IntentSender request is only peeked, so below it is tied to the new
                // activity only when the intents match.
                ShadowActivity.IntentSenderRequest sender = current == null ? null : shadowOf(current).getLastIntentSenderRequest();
                open(next);
                // current now refers to the newly opened activity, so that activity is recorded
                // with the caller's request code for returnTo.
                if (sender != null && sender.intentSender instanceof RoboIntentSender
                        && next.filterEquals(shadowOf(((RoboIntentSender) sender.intentSender).getPendingIntent()).getSavedIntent()))
                    senderResults.put(current, sender.requestCode);
                // filterEquals ignores extras, so a start counts as the for-result one when
                // action, data, type, class and categories agree.
                if (started != null && started.requestCode >= 0 && started.intent.filterEquals(next)) forResult.add(current);
            }
            // Loops so that a chain unwinds in one slice, for example a caller that finishes
            // inside onActivityResult right after its callee closed.
            while (current != null && current.isFinishing())
            {
                // The finishing activity is on top, since current is set only from open's push or
                // from returnTo's peek.
                ActivityController<? extends Activity> finished = stack.pop();
                finished.pause().stop();
                close(finished);
                current = stack.isEmpty() ? null : returnTo(stack.peek(), finished.get());
            }
        }
        return current;
    }

    /** Brings the caller back to the front, handing it first the result of an activity it started for one. */
    Activity returnTo(ActivityController<? extends Activity> caller, Activity finished)
    {
        // restart() runs onRestart and onStart, so the result arrives before onResume, as on a
        // device.
        caller.restart();
        // remove both tests and clears the entry, so each result is delivered at most once.
        if (forResult.remove(finished))
        {
            ShadowActivity result = shadowOf(finished);
            // receiveResult finds the request code by matching the finished activity's intent
            // against the caller's recorded for-result starts.
            shadowOf(caller.get()).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
        }
        Integer senderRequestCode = senderResults.remove(finished);
        if (senderRequestCode != null)
        {
            ShadowActivity result = shadowOf(finished);
            // No started intent exists to match here, so the stored request code is passed
            // directly.
            shadowOf(caller.get()).callOnActivityResult(senderRequestCode, result.getResultCode(), result.getResultIntent());
        }
        return caller.resume().get();
    }

    /**
     * Removes the controller wherever it sits, which covers both the popped top and a finishing
     * caller beneath a new activity.
     */
    void close(ActivityController<? extends Activity> controller)
    {
        controller.destroy();
        stack.remove(controller);
    }

    /** Saves a PNG of the current window under target/screens/. */
    public File screenshot(String name) throws IOException
    {
        View root = current.getWindow().getDecorView();
        // Each side is at least 1 because Bitmap.createBitmap rejects zero sizes, which a window
        // not yet laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory, so under Maven the file ends up in the module's
        // target folder.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // The quality argument has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
