package dk.telmemex.app.ui.main;

import android.content.Context;

import dk.telmemex.app.ui.BaseFragment;
import dk.telmemex.app.util.WeakRefUtils;

import java.lang.ref.WeakReference;

/**
 * Base class for the tab pages. The host must implement MainNavigator or onAttach throws
 * ClassCastException.
 */
public abstract class MainFragment extends BaseFragment {
    protected WeakReference<MainNavigator> hostRef;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is held weakly so that the fragment does not keep the activity alive.
        hostRef = WeakRefUtils.createWeak((MainNavigator) context);
    }

    public MainNavigator getNavigator() {
        return WeakRefUtils.getReferent(hostRef);
    }
}
