/*
 * Onboarding tests that need no server, so the class creates its own AppRunner instead of
 * extending ServerTest. They cover the intro video's tap-to-pause and replay button, and shared
 * widgets built with only a context. They also cover the default uncaught-exception handler, which
 * must clear the access token and restart at the splash screen with the crash entry method.
 */
package dk.telmemex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.yqritc.scalablevideoview.ScalableVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import dk.telmemex.app.App;
import dk.telmemex.app.AppRunner;
import dk.telmemex.app.R;
import dk.telmemex.app.ui.onboarding.OnboardingSplashActivity;
import dk.telmemex.app.ui.onboarding.OnboardingVideoActivity;
import dk.telmemex.app.ui.widget.AvatarView;
import dk.telmemex.app.ui.widget.HintsViewFlipper;
import dk.telmemex.app.ui.widget.HintsViewPager;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest
{
    AppRunner app = new AppRunner();

    @Test
    public void introVideoPausesOnTapAndShowsReplay() throws Exception
    {
        // Every media source reports a duration of 2000 ms and a preparation delay of 0, so the
        // video prepares and starts playing at once.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        app.launch();
        app.run(2000).findViewById(R.id.landing_activity_intro_video_button).performClick();
        Activity video = app.run(1000);
        assertEquals(OnboardingVideoActivity.class, video.getClass());
        ScalableVideoView videoView = video.findViewById(R.id.onboarding_video_activity_videoview);
        assertTrue(videoView.isPlaying());
        videoView.performClick();
        app.run(500);
        assertFalse(videoView.isPlaying());
        // Pausing shows the replay button.
        assertEquals(View.VISIBLE, video.findViewById(R.id.onboarding_video_activity_replay_button).getVisibility());

        // Resuming and pausing again at once, while the button is still fading out, shows it again.
        videoView.performClick();
        // Two taps in a row resume and then pause again before the 500 ms wait.
        videoView.performClick();
        app.run(500);
        assertFalse(videoView.isPlaying());
        assertEquals(View.VISIBLE, video.findViewById(R.id.onboarding_video_activity_replay_button).getVisibility());
    }

    @Test
    public void sharedWidgetsWorkWhenBuiltInCode() throws Exception
    {
        app.launch();
        Activity landing = app.run(2000);
        // Only a context is passed, as for views built in code, so the test fails if any of these
        // constructors throws without layout attributes.
        new HintsViewPager(landing);
        new HintsViewFlipper(landing);
        AvatarView avatar = new AvatarView(landing);
        avatar.setOnAvatarEditClickListener(view -> {});
        // Setting an edit listener must make the edit overlay visible.
        assertEquals(View.VISIBLE, avatar.findViewById(R.id.avatar_view_edit_layout).getVisibility());
    }

    @Test
    public void uncaughtExceptionResetsAndRestartsAtSplash()
    {
        // A token is set first so the assertion at the end shows the handler cleared it.
        App.getSession().getManager().getOtpManager().setAccessToken("access-token");
        // The installed default handler is called directly, so the test thread is not brought down
        // and the effects can be checked afterwards.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OnboardingSplashActivity.class.getName(), started.getComponent().getClassName());
        // The crash entry method travels as a serializable extra under this key.
        assertEquals(OnboardingSplashActivity.EntryMethod.LogoutByCrash, started.getSerializableExtra("OnboardingSplashActivity.argEntryMethod"));
        assertFalse(App.getSession().getManager().getOtpManager().hasAccessToken());
    }
}
