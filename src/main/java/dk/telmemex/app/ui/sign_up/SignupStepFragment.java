/*
 * Base for sign-up steps. On attach it keeps a weak reference to the host activity and reads the
 * shared model through it.
 */
package dk.telmemex.app.ui.sign_up;

import android.content.Context;

import dk.telmemex.app.ui.BaseFragment;
import dk.telmemex.app.util.WeakRefUtils;

import java.lang.ref.WeakReference;

public abstract class SignupStepFragment extends BaseFragment {

    protected WeakReference<SignupHost> hostRef;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the context is not a SignupHost.
        hostRef = WeakRefUtils.createWeak((SignupHost) context);
    }

    public String getTitle() {
        return null;
    }

    protected SignupHost getSignupHost() {
        return WeakRefUtils.getReferent(hostRef);
    }

    protected SignupModel getModel() {
        return getSignupHost().getSignUpModel();
    }
}
