/*
 * Plays a bundled intro video, fading it in once prepared; a tap pauses or resumes it, and while
 * paused a dark overlay and a replay button are shown. savedPosition and userPaused are shared by
 * the tap handler, the completion handler and the lifecycle methods so playback resumes where it
 * stopped. On completion the position moves back to one second and the controls appear. onStop
 * logs the whole seconds elapsed since preparation finished, and onDestroy releases the player.
 */
package dk.telmemex.app.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yqritc.scalablevideoview.ScalableVideoView;

import dk.telmemex.app.R;
import dk.telmemex.app.analytics.AnalyticsEvents;
import dk.telmemex.app.animation.ViewAnimator;
import dk.telmemex.app.ui.BaseActivity;

import java.io.IOException;

public class OnboardingVideoActivity extends BaseActivity {

	public static Intent createIntent(Context context) {
		return new Intent(context, OnboardingVideoActivity.class);
	}

	/**
	 * Stays 0 until preparation finishes, and elapsedSeconds reads 0 as "never started".
	 */
	long startTimeMillis = 0;
	ScalableVideoView videoView;
	/**
	 * In milliseconds; 0 means no position has been saved yet, and onResume then does nothing.
	 */
	int savedPosition = 0;
	/**
	 * Set to true only by a tap that pauses; showReplayControls and a resuming tap set it back to
	 * false.
	 */
	boolean userPaused = false;
	View overlayLayout;
	View replayButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the enter and exit animations as this screen opens.
		overridePendingTransition(R.anim.enter, R.anim.exit);
	}

	@Override
	protected void inflateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflater.inflate(R.layout.onboarding_video_activity, container);

		overlayLayout = findViewById(R.id.onboarding_black_overlay_layout);
		replayButton = findViewById(R.id.onboarding_video_activity_replay_button);
		replayButton.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Resumes from savedPosition, which after completion is 1000 ms.
					showReplayControls();
				}
			}
		);
		// Stays hidden until a pause or completion fades it in.
		replayButton.setVisibility(View.INVISIBLE);

		videoView = findViewById(R.id.onboarding_video_activity_videoview);
		// Invisible until the prepared listener fades it in, while the busy indicator shows.
		ViewCompat.setAlpha(videoView, 0);
		showBusy(true);
		try {
			videoView.setRawData(R.raw.onboarding);
			videoView.setLooping(false);
			// Once prepared, the listener records the start time, hides the busy indicator, fades
			// the view in over 1000 ms and starts playback through showReplayControls.
			videoView.prepareAsync(
				new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						startTimeMillis = System.currentTimeMillis();
						hideBusy(true);
						ViewAnimator.fadeIn(videoView, 1000L);
						showReplayControls();
					}
				}
			);
			videoView.setOnCompletionListener(
				new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						//rewind to one second in
						savedPosition = 1000;
						videoView.seekTo(savedPosition);
						// userPaused is left unchanged, so a later onResume with userPaused false
						// starts playing again from one second.
						hideControls();
					}
				}
			);
		}
		catch (IOException e) {
			// An IOException from loading the raw resource shows an error and leaves the video
			// invisible.
			showError("OnboardingVideoActivity", getString(R.string.ONBOARDING_INTRO_VIDEO_PLAYBACK_ERROR), e);
		}
	}

	/**
	 * Clears userPaused, fades out the overlay and the replay button, and installs the tap toggle
	 * before seeking and starting.
	 */
	final void showReplayControls() {
		userPaused = false;
		ViewAnimator.fadeOut(overlayLayout);
		ViewAnimator.fadeOut(replayButton, View.INVISIBLE);
		videoView.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//a tap toggles between pausing and resuming
					if (videoView.isPlaying()) {
						userPaused = true;
						ViewAnimator.fadeIn(overlayLayout);
						ViewAnimator.fadeIn(replayButton);
						videoView.pause();
						// The position is read after pausing, so a resuming tap or onResume
						// continues from the same point.
						savedPosition = videoView.getCurrentPosition();
					} else {
						userPaused = false;
						ViewAnimator.fadeOut(overlayLayout);
						ViewAnimator.fadeOut(replayButton, View.INVISIBLE);
						videoView.start();
						videoView.seekTo(savedPosition);
					}
				}
			}
		);
		videoView.seekTo(savedPosition);
		videoView.start();
	}

	final void hideControls() {
		ViewAnimator.fadeIn(overlayLayout);
		ViewAnimator.fadeIn(replayButton);
		if (videoView.isPlaying()){
			videoView.pause();
		}
	}

	@Override
    protected void onResume() {
		super.onResume();
		if (!userPaused) {
			if (savedPosition!=0) {
				//if playing has started once we want to continue
				videoView.start();
				videoView.seekTo(savedPosition);
			}
		} else {
			if (savedPosition!=0) {
				//restore the position but stay paused
				videoView.seekTo(savedPosition);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only saves the position while playing, so a video the user paused keeps the position
		// recorded by the tap.
		if (videoView.isPlaying()) {
			videoView.pause();
			savedPosition = videoView.getCurrentPosition();
		}
	}

	@Override
    protected void onStop() {
		super.onStop();
		// Wall-clock time since preparation, paused time included; for example, stopping 12.7 s
		// after preparation logs 12, and a 0 result is not logged.
		int seconds = elapsedSeconds();
		if (seconds!=0) {
			AnalyticsEvents.logIntroVideoDurationSeen(seconds);
		}
    }

	private int elapsedSeconds() {
		// Integer division truncates, so anything under one second gives 0.
		return startTimeMillis==0 ? 0 : (int) ((System.currentTimeMillis()-startTimeMillis) /1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the media player when the activity is destroyed.
		videoView.release();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the right-hand animations for going back.
		overridePendingTransition(R.anim.enter_right, R.anim.exit_right);
	}

	@Override
	public boolean isOnboardingExempt() {
		return true;
	}
}
