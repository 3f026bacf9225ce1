package dk.telmemex.app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import dk.telmemex.app.App;
import dk.telmemex.app.AppSession;
import dk.telmemex.app.R;
import dk.telmemex.app.logging.Logger;
import dk.telmemex.app.model.Gender;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.state.ProfileRepository;
import dk.telmemex.app.ui.main.browser.BrowserProfileActivity;
import dk.telmemex.app.ui.onboarding.OnboardingSplashActivity;
import dk.telmemex.app.ui.sign_up.SignupStepFragment;
import dk.telmemex.app.ui.widget.OverlayView;
import dk.telmemex.app.ui.widget.SnackbarHelper;
import dk.telmemex.app.ui.widget.dialog.DialogHelper;
import dk.telmemex.app.util.BundleUtils;
import dk.telmemex.app.util.CallUtils;
import dk.telmemex.app.util.FragmentUtils;
import dk.telmemex.app.util.TaskCanceller;

import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

/**
 * Base class for the app's Activities: applies the gender theme and manages the busy overlay,
 * the bottom sheet, Fragment navigation and info/error snackbars.
 */
public abstract class BaseActivity
		extends dk.telmemex.app.ui.widget.BaseActivity
	    implements AppSession.FailureListener, BaseActivityCallback {
	public final Handler handler = new Handler();
	private boolean busy = false;
	protected ViewGroup contentContainer;
	private OverlayView viewOverlay;
	protected View busyOverlay;
	private FrameLayout bottomSheetContainer;
	private BottomSheetBehavior<? extends View> bottomSheetBehavior;
	private Snackbar errorSnackbar;

	private ProfileRepository.ProfileListener repositoryListener;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Apply the gender theme before calling super()
		if (usesGenderTheme()) {
			// setTheme only affects views created afterwards, so it must run before super.onCreate
			// and setContentView.
			applyGenderTheme(getGender());
		}

		// Restored before any setup, so onResume can show the overlay again after recreation.
		busy = BundleUtils.getBooleanOr(savedInstanceState, KEY_BUSY_STATE, busy);
		super.onCreate(savedInstanceState);

		// Redirect back to onboarding if no account is present and this activity is not exempt
		if (!App.getSession().hasAccount() && !isOnboardingExempt()) {
			Logger.debug("BaseActivity", "This: " + this);
			Intent newIntent = OnboardingSplashActivity.createIntent(this, OnboardingSplashActivity.EntryMethod.LogoutByCrash);
			// Clearing the task means back navigation cannot return to this activity. In this
			// branch no views, bottom sheet or repository listener are set up, so those fields
			// stay null.
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(newIntent);
			// Finishing here skips onStart and onResume, which would use the views and listener
			// that are not set up in this branch.
			finish();
		} else {
			setContentView(R.layout.base_activity);

			contentContainer = findViewById(R.id.base_activity_content_container);
			viewOverlay = findViewById(R.id.base_activity_viewoverlay);
			busyOverlay = findViewById(R.id.base_activity_busy_overlay);
			bottomSheetContainer = findViewById(R.id.base_activity_bottom_sheet);
			bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetContainer);
			// Needs bottomSheetBehavior assigned on the line above. The sheet always starts
			// hidden.
			hideBottomSheet();

			// give subclasses the opportunity to inject their content
			inflateContent(getLayoutInflater(), contentContainer, savedInstanceState);
			// set up the bottom sheet's content after the main content is inflated
			getBottomSheetContainer().removeAllViews();
			setupBottomSheetContent(getLayoutInflater(), getBottomSheetContainer());

			App.getApi().connect();
			// Listen for profile updates to show a dialog on new matches.
			repositoryListener = new ProfileRepository.NoOpProfileListener() {
				@Override
				public void onProfilesLoaded(Map<String, RecommendedProfile> modifiedProfileMap, Set<RecommendedProfile> modifiedProfiles,
				                             Map<String, RecommendedProfile> newProfileMap, Set<RecommendedProfile> newProfiles,
				                             boolean ageChanged, boolean genderChanged, boolean removedExisting, ProfileRepository.ProfileListener.ProfileSource profileSource,
				                             @Nullable Bundle extras) {
					// Updates without extras never trigger the match dialog.
					if (extras == null) {
						return;
					}

					// One dialog is shown per newly loaded profile whose status is Match, but only
					// for incoming relationship updates.
					if (extras.getBoolean("ProfileRepository.argIncomingRelationshipUpdated")) {
						for (RecommendedProfile modifiedProfile : newProfiles) {
							if (modifiedProfile.getStatus().equals(RecommendedProfile.ProfileStatus.Match)) {
								DialogHelper.MatchDialogFragment.newInstance(modifiedProfile).setListener(new DialogHelper.ProfileActionListener() {
									@Override
									public void onShowProfile(Dialog dialog, RecommendedProfile profile) {
										// When already inside BrowserProfileActivity, showing the
										// profile only dismisses the dialog.
										if (!(BaseActivity.this instanceof BrowserProfileActivity)) {
											Intent intent = BrowserProfileActivity.newIntent(BaseActivity.this, new BrowserProfileActivity.Params(profile));
											startActivity(intent);
										}
										dialog.dismiss();
									}

									@Override
									public void onCancel(Dialog dialog) {
										dialog.dismiss();
									}
								}).show(getSupportFragmentManager(), null);
							}
						}
					}
				}

				@Override
				public String toString() {
					// Combines the activity and the listener identity, so logs can tell apart the
					// listeners of different activities.
					return BaseActivity.this.toString()+"__"+super.toString();
				}
			};
		}
	}

	protected boolean usesGenderTheme() {
		return true;
	}


	public Gender getGender() {
		// Unknown when no profile is stored, which gives the default theme.
		return App.getPreferences().hasLogin() ? App.getPreferences().getLogin().gender : Gender.Unknown;
	}

	public void applyGenderTheme(Gender gender) {
		// A null gender is treated as Unknown. Any other unlisted value keeps the current theme.
		if (gender == null) {
			gender = Gender.Unknown;
		}
		switch (gender) {
			case Female:
				setTheme(R.style.AppTheme_Female);
				break;
			case Male:
				setTheme(R.style.AppTheme_Male);
				break;
			case Unknown:
				setTheme(R.style.AppTheme);
				break;
			default:
				break;
		}
	}

	public boolean isOnboardingExempt() {
		return false;
	}

	/**
	 * Subclasses inflate their layout into the container. This runs before the bottom sheet
	 * content is set up.
	 */
	protected abstract void inflateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected void setupBottomSheetContent(LayoutInflater inflater, FrameLayout container) {}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity as failure listener, current activity and repository listener.
		// onPause undoes each of these, so only the resumed activity reacts.
		App.getSession().setFailureListener(this);
		App.getApi().getWebSocketMessageHandler().setActivity(this);
		App.getSession().getRepositories().getProfileRepository().addListener(repositoryListener);

		// Shows the overlay again without the longer animation after recreation or on return.
		if (busy) {
			showBusy(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		App.getSession().setFailureListener(null);
		App.getApi().getWebSocketMessageHandler().clearActivity();
		App.getSession().getRepositories().getProfileRepository().removeListener(repositoryListener);
	}

	private static final String KEY_BUSY_STATE = "BaseActivity.stateBusy";
	/**
	 * Called to retrieve per-instance state from an activity before being killed
	 * so that the state can be restored in {@link #onCreate} or
	 * {@link #onRestoreInstanceState} (the {@link Bundle} populated by this method
	 * will be passed to both).
	 *
	 * @param outState The Bundle in which to place the saved state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(KEY_BUSY_STATE, busy);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows the supplied {@link BaseFragment} in the managed Activity via the FragmentManager,
	 * replacing any Fragment currently in the provided container. The replacement is optionally
	 * animated according to the animation resources defined in {@link R.anim}.
	 *
	 * @param fragment The fragment to show
	 * @param containerId The resource-ID of the container in which to place the fragment
	 * @param skipAnimations True if animations are to be skipped (e.g. for first time attachments). False otherwise.
	 * @return The fragment transaction id
	 */
	@Override
	public int showFragment(@NonNull BaseFragment fragment, int containerId, boolean skipAnimations) {
		// The third argument skips animations; it does not choose between add and replace.
		return showFragment(fragment, containerId, skipAnimations, null);
	}

	@Override
	public int showFragment(@NonNull BaseFragment fragment, int containerId, boolean skipAnimations, String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		if (!skipAnimations) {
			transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit,
					R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
		}

		// Every shown fragment becomes one back stack entry, which popFragment and onBackPressed
		// count on.
		transaction.addToBackStack(null);
		transaction.replace(containerId, fragment, tag);
		// Allows committing after onSaveInstanceState without an exception, at the risk of losing
		// the transaction if state is restored.
		int transactionId = transaction.commitAllowingStateLoss();
		// Stored on the fragment, which saves it in its own instance state.
		fragment.setTransactionId(transactionId);
		Logger.debug("BaseActivity", "showFragment(): " + fragment);
		return transactionId;
	}

	/**
	 * Pops the topmost Fragment on the BackStack, returning to the previous Fragment
	 * if it exists.
	 */
	@Override
	public boolean popFragment() {
		return popFragment(false);
	}

	@Override
	public boolean popFragment(boolean disableTransitionAnimations) {
		boolean wasPopped = false;
		FragmentManager fm = getSupportFragmentManager();
		int backStackCount = fm.getBackStackEntryCount();

		// Index of the topmost fragment. For example, 3 entries give index 2; if only 2 fragments
		// are listed, it is clamped to 1.
		int topFragmentIndex = backStackCount - 1;
		if (backStackCount > 0) {
			List<Fragment> visibleFragments = FragmentUtils.getFragments(fm);
			if (topFragmentIndex >= visibleFragments.size()) {
				// clamp the index to the last fragment in the list
				topFragmentIndex = visibleFragments.size() - 1;
			}

			Fragment toPop = visibleFragments.get(topFragmentIndex);
			if (toPop instanceof BaseFragment) {
				BaseFragment toPopBaseFragment = (BaseFragment) toPop;
				if (disableTransitionAnimations) {
					// Gives the outgoing fragment a zero-length exit animation. The flag stays set
					// on that fragment.
					toPopBaseFragment.setDisableTransitionAnimations(true);
				}
				Logger.warn("BaseActivity", "Popped Fragment @ " + topFragmentIndex +
						", disableTransitionAnimation="
						+ disableTransitionAnimations + "; count=" + backStackCount
						+ ": " + toPop);
			} else {
				Logger.warn("BaseActivity", "Popped unexpected Fragment @ " + topFragmentIndex
						+ "; count=" + backStackCount + ": " + toPop);
			}

			// Runs the pop synchronously, so the caller sees the new stack right away.
			wasPopped = fm.popBackStackImmediate();
		} else {
			Logger.warn("BaseActivity", "Can't pop Fragment @ " + topFragmentIndex + "; count=" + backStackCount);
		}
		return wasPopped;
	}

	/**
	 * Returns true if the activity should provide a confirmation screen before exiting
	 */

	public boolean shouldConfirmExit() {
		return false;
	}


	@Override
	public void peekBottomSheet() {
		getBottomSheetBehavior().setPeekHeight(getResources().getDimensionPixelSize(R.dimen.bottom_sheet_peek_height));
		getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
	}

	@Override
	public void expandBottomSheet() {
		getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
	}

	@Override
	public void hideBottomSheet() {
		getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_HIDDEN);
	}

	@Override
	public void toggleBottomSheet() {
		if (isBottomSheetExpanded()) {
			hideBottomSheet();
		} else {
			expandBottomSheet();
		}
	}

	@Override
	public boolean isBottomSheetExpanded() {
		return getBottomSheetBehavior().getState() == BottomSheetBehavior.STATE_EXPANDED;
	}

	@Override
	public BottomSheetBehavior<? extends View> getBottomSheetBehavior() {
		return bottomSheetBehavior;
	}

	@Override
	public FrameLayout getBottomSheetContainer() {
		return bottomSheetContainer;
	}

	@Override
	public void onBackPressed() {
		// Pop Fragment if there is more than one (AKA the topmost one) on the stack,
		// otherwise, exit the Activity if the Activity confirms the exit.
		FragmentManager fragmentManager = getSupportFragmentManager();
		// With two or more entries, back only pops. With one or zero entries, back leaves the
		// activity.
		if (fragmentManager.getBackStackEntryCount() > 1) {
			popFragment();
		} else {
			if (shouldConfirmExit() && fragmentManager.getBackStackEntryCount() == 1) {
				// With exactly one entry, index 0 is the fragment being left. A title is passed
				// only for a SignupStepFragment.
				Fragment toPop = FragmentUtils.getFragments(getSupportFragmentManager()).get(0);
				boolean showedDialog = confirmBackNavigation(toPop instanceof SignupStepFragment
						? ((SignupStepFragment)toPop).getTitle() : null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Pop the off the topmost Fragment without animations
						BaseActivity.this.popFragment(true);
						// The fragment is popped first, so the stack is empty and the superclass
						// finishes the activity instead of popping again. Calling super bypasses
						// this override and avoids asking for confirmation a second time.
						BaseActivity.super.onBackPressed();
					}
				});
				// No dialog was shown by the subclass, so leave right away.
				if (!showedDialog) {
					// Pop the off the topmost Fragment without animations
					popFragment(true);
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Gives subclasses the chance to ask the user to confirm back navigation, e.g. with a dialog.
	 *
	 * @return True if back navigation is to be confirmed or false otherwise.
	 */
	protected boolean confirmBackNavigation(String title, DialogInterface.OnClickListener positiveListener) {
		return false;
	}

	protected boolean isFragmentStackEmpty() {
		return getSupportFragmentManager().getBackStackEntryCount() == 0;
	}

	@Override
	public void showBusy(final boolean animate) {
		busy = true;
		// The animate flag only picks medium or short duration; both are non-zero.
		long showTime = animate ? getResources().getInteger(android.R.integer.config_mediumAnimTime)
				: getResources().getInteger(android.R.integer.config_shortAnimTime);
		// Must be visible before the fade-in, otherwise the alpha change would not show.
		if (busyOverlay.getVisibility() != View.VISIBLE) {
			busyOverlay.setVisibility(View.VISIBLE);
		}
		// setListener replaces the listener set by hideBusy on the same animator, so the overlay
		// ends up VISIBLE.
		busyOverlay.animate()
				.setDuration(showTime)
				.alpha(1)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						busyOverlay.setVisibility(View.VISIBLE);
					}
				});
	}

	@Override
	public void hideBusy(final boolean animate) {
		// Cleared at once, so isBusy() is false while the overlay is still fading out.
		busy = false;
		long hideTime = animate ? getResources().getInteger(android.R.integer.config_mediumAnimTime)
				: getResources().getInteger(android.R.integer.config_shortAnimTime);
		busyOverlay.animate()
				.setDuration(hideTime)
				.alpha(0)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						busyOverlay.setVisibility(View.INVISIBLE);
					}
				});
	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	@Override
	public void showInfo(String message) {
		// A null snackbar is skipped without showing anything.
		Snackbar snackbar = SnackbarHelper.createSnackbar(contentContainer, SnackbarHelper.Style.Info, message);
		if (snackbar != null) {
			snackbar.show();
		}
	}

	@Override
	public void showInfo(String message, String actionText, View.OnClickListener onClickListener) {
		Snackbar snackbar = SnackbarHelper.createSnackbarWithAction(contentContainer, SnackbarHelper.Style.Info, message, actionText, onClickListener);
		if (snackbar != null) {
			snackbar.show();
		}
	}

	@Override
	public void showError(String tag, ServiceCallback.ServiceErrorType errorType) {
		showError(tag, errorType, null);
	}

	@Override
	public void showError(String tag, ServiceCallback.ServiceErrorType errorType, Throwable cause) {
		// Canceled errors and errors without a message resource return here, before any logging.
		if (errorType != null && errorType != ServiceCallback.ServiceErrorType.Canceled && errorType.hasMessage()) {
			showError(tag, getString(errorType.messageResId), cause);
		}
	}

	@Override
	public void showError(String tag, String message) {
		showError(tag, message, null);
	}

	@Override
	public void showError(String tag, String message, Throwable cause) {
		showError(tag, message, cause, null, null);
	}


	@Override
	public void showError(String tag, String message, String actionText, View.OnClickListener onClickListener) {
		showError(tag, message, null, actionText, onClickListener);
	}

	@Override
	public void showError(String tag, String message, Throwable cause, String actionText, View.OnClickListener onClickListener) {
		// Logged even when no snackbar can be created.
		Logger.error(tag, message, cause);
		Snackbar snackbar = SnackbarHelper.createSnackbarWithAction(contentContainer, SnackbarHelper.Style.Error, message, actionText, onClickListener);
		if (snackbar != null) {
			snackbar.show();
		}
		errorSnackbar = snackbar;
	}

	/**
	 * Dismisses the error snackbar shown last by showError, if it is still on screen.
	 */
	public void clearErrors() {
		if (errorSnackbar != null) {
			errorSnackbar.dismiss();
			errorSnackbar = null;
		}
	}

	public void showErrorSnackbar(String message, String actionText, View.OnClickListener clickListener, int duration) {
		Snackbar snackbar = SnackbarHelper.createSnackbarWithActionAndDuration(contentContainer, SnackbarHelper.Style.Error, message, actionText, clickListener, duration);
		if (snackbar != null) {
			snackbar.show();
		}
	}

	@Override
	public void cancelAnyPendingCalls(Call<?> ... calls) {
		CallUtils.cancelAll(calls);
	}

	@Override
	public void cancelAnyPendingAsyncTasks(AsyncTask<?, ?, ?> ... asyncTasks) {
		TaskCanceller.cancelAll(asyncTasks);
	}

	@Override
	public void onFailure(ServiceCallback.ServiceErrorType errorType, int retries, Throwable error) {
		// Only ApplicationOutdated is handled, with a force-update dialog. Other failures are
		// ignored here.
		switch (errorType) {
			case ApplicationOutdated:
				DialogHelper.ForceUpdateDialogFragment.newInstance().show(getSupportFragmentManager(), null);
				break;
		}
	}

	/**
	 * ToolbarActivity calls this with its inflated root, so snackbars attach there.
	 */
	protected void setContentContainer(@NonNull ViewGroup contentView) {
		contentContainer = contentView;
	}
}
