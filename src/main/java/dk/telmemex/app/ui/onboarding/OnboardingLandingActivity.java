/*
 * Shows the onboarding landing screen: a pager of three tip pages that appears after a delay with
 * an overshoot animation, and buttons that open sign-up, login or the intro video. Sign-up is
 * started for a result with request code 193, and onActivityResult opens the main screen only when
 * that request returns RESULT_OK. TipsPagerAdapter builds each page as a LandingPageFragment from
 * two string arrays indexed by position. On debug and beta builds a long press on the create-user
 * button opens sign-up with createMuppet set to true.
 */
package dk.telmemex.app.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.analytics.AnalyticsEvents;
import dk.telmemex.app.animation.ViewAnimator;
import dk.telmemex.app.ui.login.LoginActivity;
import dk.telmemex.app.ui.main.MainActivity;
import dk.telmemex.app.ui.sign_up.SignupActivity;
import dk.telmemex.app.ui.widget.BaseActivity;
import dk.telmemex.app.ui.widget.BlankPageListener;
import dk.telmemex.app.ui.widget.viewpagerindicator.ViewPagerIndicator;

public class OnboardingLandingActivity extends BaseActivity {

    /**
     * Carries no extras, so this screen needs no arguments from its caller.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, OnboardingLandingActivity.class);
    }

	/**
	 * Assigned in onCreate and read later by the delayed runnable, which makes it visible and
	 * animates it.
	 */
	ViewPager viewPager;

	/**
	 * Kept as a field because onResume clears its animation on debug and beta builds.
	 */
	private Button createUserButton;

	@Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_landing_activity);

		viewPager = findViewById(R.id.landing_view_pager);

		final ViewPagerIndicator indicator = findViewById(R.id.landing_view_pager_indicator);

		final TipsPagerAdapter adapter = new TipsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// The indicator shows one dot per tip and follows the swipes.
		indicator.setViewPager(viewPager);
		// With a limit of 3 and getCount returning 3, every page stays attached once created, so
		// swiping back and forth never rebuilds a tip fragment.
		viewPager.setOffscreenPageLimit(3);

		// Logs a swipe event on each page selection, in either direction.
		viewPager.addOnPageChangeListener(
			new BlankPageListener() {
				@Override
				public void onPageSelected(int position) {
					AnalyticsEvents.logLandingHintsSwiped();
				}
			}
		);

		// Hidden so nothing shows until the delayed runnable makes the pager visible and starts
		// its entry animation.
		viewPager.setVisibility(View.GONE);

		// The Handler is created on the main thread in onCreate, so the runnable runs there 400 ms
		// later; it first calls the indicator's listener directly with position 0 so the first dot
		// is marked selected before the pager appears.
		new Handler().postDelayed(
			new Runnable() {
				@Override
				public void run() {
					indicator.pageChangeListener.onPageSelected(0);
					viewPager.setVisibility(View.VISIBLE);
					final Animation hintsAnimation = AnimationUtils.loadAnimation(OnboardingLandingActivity.this, R.anim.hints_view_pager_enter);
					// A tension of 3.0 makes the animation pass its end value and spring back,
					// further than the default tension of 2.0.
					hintsAnimation.setInterpolator(new OvershootInterpolator(3.0f));
					viewPager.startAnimation(hintsAnimation);
				}
			},
			400
		);

		createUserButton = findViewById(R.id.landing_activity_create_user_button);
		final Button loginButton = findViewById(R.id.landing_activity_login_button);
		final Button introVideoButton = findViewById(R.id.landing_activity_intro_video_button);

		ViewAnimator.addPressEffect(createUserButton);
		ViewAnimator.addPressEffect(loginButton);
		ViewAnimator.addPressEffect(introVideoButton);

		createUserButton.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens sign-up with an empty model. The result comes back through
					// onActivityResult.
					openSignup(false);
				}
			}
		);

		//on debug and beta builds a long press opens sign-up with a muppet model
		if (App.getAppInfo().isDebug() || App.getAppInfo().isBeta()) {
			// Returning true consumes the long press, so the plain click listener does not also
			// open sign-up with an empty model.
			createUserButton.setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						openSignup(true);
						return true;
					}
				}
			);
		}

		loginButton.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openLogin();
				}
			}
		);

		introVideoButton.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openIntroVideo();
				}
			}
		);
    }

	@Override
	protected void onResume() {
		super.onResume();

		// Same debug-or-beta condition as the long-press listener; it cancels any view animation
		// still set on the create-user button when the screen returns.
		if (App.getAppInfo().isDebug() || App.getAppInfo().isBeta()) {
			createUserButton.clearAnimation();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 193 must match the request code used in openSignup. Any other result, including a
		// cancel, leaves the user on this screen.
		if (requestCode == 193 && resultCode == Activity.RESULT_OK) {
			//signup finished successfully
			OnboardingLandingActivity.this.openMain();
		}
	}

	/**
	 * Logs the sign-up open, then starts sign-up for a result with createMuppet passed through
	 * unchanged.
	 */
	private void openSignup(boolean createMuppet) {
		AnalyticsEvents.logLandingSignUpOpened();
        startActivityForResult(SignupActivity.createIntent(this, createMuppet), 193);
    }

    /* package */ final void openLogin() {
		// Login starts without a result and this screen is not finished, so back from login
		// returns here.
		AnalyticsEvents.logLandingLogInOpened();
		startActivity(LoginActivity.createIntent(this));
    }

	/* package */ final void openIntroVideo() {
		// Like login, the video opens on top of this screen, which stays in the back stack.
		AnalyticsEvents.logLandingVideoOpened();
		startActivity(OnboardingVideoActivity.createIntent(this));
	}

	public void openMain() {
		// After starting main, finishAffinity closes this activity and those below it in the task
		// with the same affinity, so back from main cannot return to onboarding.
		startActivity(MainActivity.createIntent(this));
		overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
		finishAffinity();
	}

	/**
	 * Static nested so the framework can recreate it without a reference to the activity; the
	 * headline and description survive recreation because they travel in the arguments bundle.
	 */
	public static class LandingPageFragment extends Fragment {

		private static final String HEADLINE_EXTRA = "HEADLINE_EXTRA";
		private static final String DESCRIPTION_EXTRA = "DESCRIPTION_EXTRA";

		/**
		 * Stores title under HEADLINE_EXTRA and description under DESCRIPTION_EXTRA; onCreateView
		 * reads both back by the same keys.
		 */
		public static LandingPageFragment newInstance(String title, String description) {
            final Bundle args = new Bundle();
            args.putString(HEADLINE_EXTRA, title);
			args.putString(DESCRIPTION_EXTRA, description);
            final LandingPageFragment fragment = new LandingPageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

			final View view = inflater.inflate(R.layout.landing_page_fragment, container, false);

	        // Requires arguments set by newInstance; getArguments() returns null for a fragment
	        // created another way, and this call would then throw.
	        final String headline = getArguments().getString(HEADLINE_EXTRA);
			final String description = getArguments().getString(DESCRIPTION_EXTRA);

			TextView headlineView = view.findViewById(R.id.headline);
			TextView descriptionView = view.findViewById(R.id.description);

			headlineView.setText(headline);
			descriptionView.setText(description);

            return view;
        }
    }

	/**
	 * An inner class rather than a static one, so its constructor can call the activity's
	 * getResources.
	 */
	private class TipsPagerAdapter extends FragmentPagerAdapter {

		private final String[] titles;
		private final String[] descriptions;

		private TipsPagerAdapter(FragmentManager fm) {
			super(fm);
			// Both arrays are read once here and indexed by page position in getItem.
			titles = getResources().getStringArray(R.array.landing_page_tips_titles);
			descriptions = getResources().getStringArray(R.array.landing_page_tips_descriptions);
		}

		@Override
		public int getCount() {
			// Fixed at 3, so each resource array must hold at least three entries; with fewer,
			// getItem throws ArrayIndexOutOfBoundsException at the first missing position.
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when the manager holds no fragment for the
			// position; position 1, for example, builds a page from titles[1] and descriptions[1].
			return LandingPageFragment.newInstance(titles[position], descriptions[position]);
		}
	}
}
