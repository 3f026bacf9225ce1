/*
 * Calls that login fragments make on their host activity, implemented by LoginActivity.
 */
package dk.telmemex.app.ui.login;

import dk.telmemex.app.model.PhoneIdentity;
import dk.telmemex.app.ui.BaseFragment;

public interface LoginView {
    PhoneIdentity getSavedLogin();
    void showLoginFragment(BaseFragment fragment, boolean addToHistory);
    void openMainScreen();
    void focusFakeField();
}
