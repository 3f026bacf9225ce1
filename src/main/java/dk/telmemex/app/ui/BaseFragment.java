/*
 * Holds two values for a Fragment across recreation: the back-stack transaction id that the host's
 * showFragment assigns, and a flag that turns off its transition animations. Both are written in
 * onSaveInstanceState and read back in onCreate. A weak reference to the host Activity, taken in
 * onAttach, is how the Fragment reaches navigation, messages and call cancelling.
 */
package dk.telmemex.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;

import dk.telmemex.app.util.BundleUtils;
import dk.telmemex.app.util.StringUtils;
import dk.telmemex.app.util.WeakRefUtils;

import java.lang.ref.WeakReference;

import retrofit2.Call;

/**
 * Base Fragment that keeps its transaction id and can disable its transition animations.
 */
public abstract class BaseFragment extends Fragment {
	private final String transactionIdKey = "BaseFragment.stateTransactionId";
	private final String disableTransitionAnimationsKey = "BaseFragment.stateDisableTransitionAnimations";

	private int transactionId;
	private boolean disableTransitionAnimations;

	private WeakReference<BaseActivityCallback> activityCallbackRef;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without saved state these fall back to 0 and false.
		transactionId = BundleUtils.getIntOr(savedInstanceState, transactionIdKey, 0);
		disableTransitionAnimations = BundleUtils.getBooleanOr(savedInstanceState, disableTransitionAnimationsKey, false);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException when the host Activity does not implement
		// BaseActivityCallback.
		activityCallbackRef = WeakRefUtils.createWeak((BaseActivityCallback) context);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(transactionIdKey, transactionId);
		outState.putBoolean(disableTransitionAnimationsKey, disableTransitionAnimations);
	}

	public BaseActivityCallback getCallback() {
		return WeakRefUtils.getReferent(activityCallbackRef);
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		if (disableTransitionAnimations) {
			// A zero-length empty Animation makes the transition end at once;
			// BaseActivity.popFragment(true) sets this flag on the fragment it pops.
			Animation disabledAnimation = new Animation() {};
			disabledAnimation.setDuration(0);
			return disabledAnimation;
		}
		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	public void setDisableTransitionAnimations(boolean disableTransitionAnimations) {
		this.disableTransitionAnimations = disableTransitionAnimations;
	}

	protected void cancelPendingCalls(Call<?>... calls) {
		getCallback().cancelAnyPendingCalls(calls);
	}

	@Override
	public String toString() {
		return StringUtils.toDisplayString(this) + ", transId=" + transactionId;
	}
}
