/*
 * Base for login steps: on attach it casts the host Context to LoginView and keeps it only as a
 * weak reference, which getListener returns.
 */
package dk.telmemex.app.ui.login;

import android.content.Context;

import dk.telmemex.app.ui.BaseFragment;
import dk.telmemex.app.util.WeakRefUtils;

import java.lang.ref.WeakReference;

public abstract class BaseLoginFragment extends BaseFragment {

    protected WeakReference<LoginView> listenerRef;

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        listenerRef = WeakRefUtils.createWeak((LoginView)context);
    }

    protected LoginView getListener() {
        return WeakRefUtils.getReferent(listenerRef);
    }
}
