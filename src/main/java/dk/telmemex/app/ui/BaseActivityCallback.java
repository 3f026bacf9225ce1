/*
 * Declares what a hosting Activity offers its Fragments: back-stack navigation, bottom sheet
 * control, a busy overlay, info and error messages, and cancelling pending calls and tasks.
 * BaseActivity implements it, and BaseFragment gets it by casting its attached Context, so every
 * Activity hosting a BaseFragment must implement it.
 */
package dk.telmemex.app.ui;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.widget.FrameLayout;

import dk.telmemex.app.network.rest.callback.ServiceCallback;

import retrofit2.Call;

/**
 * The <code>dk.telmemex.app.ui.BaseActivityCallback</code> is a callback
 * interface implemented by {@link BaseActivity Activities} and used by
 * {@link BaseFragment Fragments} to interact with their hosting Activity.
 */
public interface BaseActivityCallback {
	/**
	 * In BaseActivity these return false when the back stack is empty; passing true turns off the
	 * popped BaseFragment's transition animation.
	 */
	boolean popFragment();
	boolean popFragment(boolean disableTransitionAnimations);
	/**
	 * In BaseActivity the third argument skips the custom animations when true; the fragment
	 * always replaces the container's content and is added to the back stack.
	 */
	int showFragment(@NonNull BaseFragment fragment, int containerId, boolean replace);
	int showFragment(@NonNull BaseFragment fragment, int containerId, boolean replace, String tag);

	void peekBottomSheet();
	void expandBottomSheet();
	void hideBottomSheet();
	void toggleBottomSheet();
	boolean isBottomSheetExpanded();

	BottomSheetBehavior<? extends View> getBottomSheetBehavior();
	FrameLayout getBottomSheetContainer();

	boolean isBusy();
	void showBusy(boolean animate);
	void hideBusy(boolean animate);

	void showInfo(String message);
	void showInfo(String message, String actionText, View.OnClickListener onClickListener);
	/**
	 * In BaseActivity these show nothing for a null or Canceled error type or one without a
	 * message.
	 */
	void showError(String tag, ServiceCallback.ServiceErrorType errorType);
	void showError(String tag, ServiceCallback.ServiceErrorType errorType, Throwable e);
	void showError(String tag, String message);
	void showError(String tag, String message, Throwable e);
	void showError(String tag, String message, String actionText, View.OnClickListener onClickListener);
	void showError(String tag, String message, Throwable e, String actionText, View.OnClickListener onClickListener);

	void cancelAnyPendingCalls(Call<?>... calls);
	void cancelAnyPendingAsyncTasks(AsyncTask<?, ?, ?>... tasks);
}
