/*
 * Shows a screenshot, whose file path arrives as the "screenshotPath" intent extra, in a drawing
 * view where the user can annotate, undo, clear, pick a color and attach a text comment. Send
 * passes the drawn image and the comment to a background thread and finishes the activity at once.
 * Orientation is locked on create and unlocked in finish. The toolbars start off screen and slide
 * in when window focus changes; touching the drawing hides them, and a timer brings them back 1100
 * ms after the last touch.
 */
package io.tpa.tpalib.feedback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import io.tpa.tpalib.protobuf.model.Protos.ReportMessage;
import io.tpa.tpalib.protobuf.model.Protos.ReportRequest;
import io.tpa.tpalib.resources.Resources;
import io.tpa.tpalib.util.ReportSender;
import io.tpa.tpalib.util.ScreenUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class FeedbackActivity extends Activity {

	private static String className = FeedbackActivity.class.getSimpleName();

	private final int requestCode = 11;
	private String screenshotPath;

	/**
	 * True once a show has been requested and false once a hide has been; it guards both methods
	 * so repeated calls post no duplicate animations.
	 */
	private boolean barsVisible = false;
	private int bottomBarHeight;
	private int topBarHeight;
	private View bottomBar;
	private View topBar;

	private ImageDrawingView drawingView;
	private ImageButtonSelectColor colorButton;
	private Handler handler;

	/**
	 * One timer for the activity's lifetime, cancelled in onDestroy, after which it accepts no
	 * more tasks.
	 */
	private Timer barsTimer = new Timer();
	/**
	 * The pending show task, kept so each new touch can cancel it before scheduling another.
	 */
	private TimerTask showBarsTask;

	/**
	 * Starts empty so a report sent without opening the comment dialog carries an empty comment
	 * rather than null.
	 */
	private String comment = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtil.lockOrientationToCurrent(this);
		handler = new Handler(Looper.getMainLooper());

		// Only where immersive mode is supported are the title removed and the window made full
		// screen; requestWindowFeature has to come before setContentView.
		if (ImmersiveMode.isSupported()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								 WindowManager.LayoutParams.FLAG_FULLSCREEN
			);
			ImmersiveMode.enter(this);
		}

		setTitle(Resources.Strings.feedback_title);
		setContentView(Resources.Layouts.feedback_activity);

		drawingView = (ImageDrawingView)findViewById(Resources.Ids.screenshot_view);
		drawingView.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				hideBars(0);
				scheduleShowBars();
				// Returning false leaves the event unconsumed so the drawing view still draws the
				// stroke; every touch event, moves included, hides the bars and restarts the show
				// timer.
				return false;
			}
		});
		bottomBar = findViewById(Resources.Ids.feedback_button_bar);
		topBar = findViewById(Resources.Ids.feedback_top_bar);
		bottomBarHeight = getResources().getDimensionPixelSize(Resources.Dimens.ui_bottom_bar_height);
		topBarHeight = getResources().getDimensionPixelSize(Resources.Dimens.ui_top_bar_height);
		initButtons();

		screenshotPath = getIntent().getStringExtra("screenshotPath");
		Bitmap screenShot = ScreenshotLoader.load(screenshotPath);
		// A null result leaves the view without an image.
		if (screenShot != null) {
			// mutable copy so it can be drawn on
			Bitmap mutating = screenShot.copy(ScreenshotLoader.CONFIG, true);
			drawingView.setImageBitmap(mutating);
		}
	}

	/**
	 * Both the back button and sending end in finish, so both restore immersive mode and release
	 * the orientation lock.
	 */
	@Override public void finish() {
		ImmersiveMode.restore();
		ScreenUtil.unlockOrientation(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		barsTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Keeps the drawing color and the color button's swatch in step.
	 */
	private void applyDrawColor(int color) {
		if (drawingView != null) {
			drawingView.setDrawColor(color);
			colorButton.setColor(color);
		}
	}

	/**
	 * arrow back: finish()
	 * button undo: undo drawing
	 * button color: open color selector
	 */
	private void initButtons() {
		findViewById(Resources.Ids.feedback_button_back).setOnClickListener(toolbarClickListener);

		findViewById(Resources.Ids.feedback_button_send).setOnClickListener(sendClickListener);
		findViewById(Resources.Ids.feedback_button_comment).setOnClickListener(commentClickListener);

		findViewById(Resources.Ids.feedback_button_undo).setOnClickListener(toolbarClickListener);
		findViewById(Resources.Ids.feedback_button_delete).setOnClickListener(toolbarClickListener);
		colorButton = (ImageButtonSelectColor)findViewById(Resources.Ids.feedback_button_color);
		colorButton.setOnClickListener(colorClickListener);
		// Sets the first palette color as the starting draw color; colorButton has to be assigned
		// just above, as applyDrawColor uses it.
		applyDrawColor(getResources().getColor(Resources.Colors.ui_draw_color_1));
	}

	/**
	 * Shared by back, undo and delete; the view id picks the action and any other id does nothing.
	 */
	private OnClickListener toolbarClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == Resources.Ids.feedback_button_back) {
				finish();

			} else if (view.getId() == Resources.Ids.feedback_button_undo) {
				drawingView.undo();

			} else if (view.getId() == Resources.Ids.feedback_button_delete) {
				drawingView.clear();
			}
		}
	};

	private OnClickListener sendClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Bitmap drawingResult = drawingView.getDrawingBitmap();
			if (drawingResult != null) {
				sendFeedback(drawingResult);
			}
		}
	};

	private OnClickListener colorClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			new ColorPickerPopup(FeedbackActivity.this, new ColorPickerPopup.OnColorSelectedListener() {
				@Override
				public void onColorSelected(int color) {
					applyDrawColor(color);
				}
			}).show(v);
		}
	};

	private OnClickListener commentClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Places the dialog just under the top bar, e.g. a 24 px status bar plus a 56 px top
			// bar plus 10 gives 90 px.
			int topOffsetPx = ScreenUtil.getStatusBarHeight(FeedbackActivity.this)
							  + getResources().getDimensionPixelSize(Resources.Dimens.ui_top_bar_height)
							  + 10;
			// The dialog is seeded with the current comment, so reopening it shows the earlier
			// text, and each change is written back to the field.
			CommentDialog dialog = new CommentDialog(FeedbackActivity.this, comment, topOffsetPx, new CommentDialog.OnCommentChangedListener() {
				@Override public void onCommentChanged(String text) {
					comment = text;
				}
			});
			dialog.show(v);
		}
	};

	@SuppressLint("SimpleDateFormat")
	private void sendFeedback(final Bitmap bitmap) {
		// The screenshot file is removed before sending, since the drawn bitmap passed in already
		// holds the image.
		if (screenshotPath != null) {
			File file = new File(screenshotPath);
			file.delete();
		}

		// Compression and sending run off the main thread; the activity does not wait for them.
		Thread sendThread = new Thread() {
			@Override public void run() {
				ReportMessage message = new ReportMessage();
				message.comment = comment;

				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument of 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
				message.image = byteArrayOutputStream.toByteArray();
				message.mimeType = "image/png";

				ReportRequest request = ReportSender.newRequest();
				request.message = message;

				ReportSender.send(request, true);
			}
		};
		sendThread.start();

		// The toast and finish follow straight after the thread starts, whether or not the send
		// has completed.
		Toast.makeText(this, Resources.Strings.feedback_sent_toast, Toast.LENGTH_SHORT).show();
		finish();
		// Called after finish so the send animation replaces the exit transition, with no enter
		// animation.
		overridePendingTransition(0, Resources.Animations.feedback_activity_send_animation);
	}

	/**
	 * Runs on both focus gain and loss: margins are reset off screen, and the bars slide in after
	 * 800 ms only if they are not already marked visible.
	 */
	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		moveBarsOffscreen();
		showBars(800);
	}

	/**
	 * Negative margins push each bar its own height outside the layout; before Honeycomb the bars
	 * keep their place and only their visibility is toggled.
	 */
	private void moveBarsOffscreen() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setTopBottomMargins(topBar, -topBarHeight, 0);
			setTopBottomMargins(bottomBar, 0, -bottomBarHeight);
		}
	}

	/**
	 * The flag is set at once and the work posted to the main-looper handler, which lets the timer
	 * thread call this too. Animating translationY to the bar's height cancels its negative
	 * margin, e.g. a 56 px top bar at margin -56 ends at 0; each bar turns visible as its
	 * animation starts.
	 */
	private void showBars(final int delayMs) {
		if (!barsVisible) {
			barsVisible = true;
			handler.postDelayed(new Runnable() {
				@Override public void run() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ObjectAnimator enterUp = ObjectAnimator.ofFloat(topBar, "translationY", topBarHeight);
						enterUp.setDuration(300);
						enterUp.addListener(new AnimatorListenerAdapter() {
							@Override public void onAnimationStart(Animator animation) {
								topBar.setVisibility(View.VISIBLE);
							}
						});

						ObjectAnimator enterDown = ObjectAnimator.ofFloat(bottomBar, "translationY", -bottomBarHeight);
						enterDown.setDuration(300);
						enterDown.addListener(new AnimatorListenerAdapter() {
							@Override public void onAnimationStart(Animator animation) {
								bottomBar.setVisibility(View.VISIBLE);
							}
						});
						enterUp.start();
						enterDown.start();
					} else {
						topBar.setVisibility(View.VISIBLE);
						bottomBar.setVisibility(View.VISIBLE);
					}
				}
			}, delayMs);
		}
	}

	/**
	 * Mirrors showBars: minus the height on the top bar and plus the height on the bottom bar move
	 * each bar away from the screen edge it sits on.
	 */
	private void hideBars(final int delayMs) {
		if (barsVisible) {
			barsVisible = false;
			handler.postDelayed(new Runnable() {
				@Override public void run() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ObjectAnimator exitUp = ObjectAnimator.ofFloat(topBar, "translationY", -topBarHeight);
						exitUp.setDuration(300);

						ObjectAnimator exitDown = ObjectAnimator.ofFloat(bottomBar, "translationY", bottomBarHeight);
						exitDown.setDuration(300);
						exitUp.start();
						exitDown.start();
					} else {
						topBar.setVisibility(View.GONE);
						bottomBar.setVisibility(View.GONE);
					}
				}
			}, delayMs);
		}
	}

	private void setTopBottomMargins(View view, int top, int bottom) {
		// Only RelativeLayout params take these margins; other params leave the view unchanged,
		// and setting the params again makes it lay out anew.
		if(view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams relParam = (RelativeLayout.LayoutParams)view.getLayoutParams();
			relParam.setMargins(0, top, 0, bottom);
			view.setLayoutParams(relParam);
		}
	}

	/**
	 * Cancelling the previous task makes the bars reappear 1100 ms after the latest touch rather
	 * than the first.
	 */
	private void scheduleShowBars() {
		if (showBarsTask != null) {
			showBarsTask.cancel();
		}
		showBarsTask = new ShowBarsTask();
		barsTimer.schedule(showBarsTask, 1100);
	}

	/**
	 * Runs on the timer thread; showBars posts the animation itself to the main thread.
	 */
	private class ShowBarsTask extends TimerTask {
		@Override public void run() {
			showBars(0);
		}
	}
}
