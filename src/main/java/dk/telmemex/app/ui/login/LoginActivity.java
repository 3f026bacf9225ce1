/*
 * Hosts the login flow as fragments in one container and serves them as their LoginView. On first
 * layout it reads the saved login from preferences and shows PhoneNumberFragment if no fragment is
 * on the stack. openMainScreen leaves the flow by starting MainActivity and closing the task's
 * other activities.
 */
package dk.telmemex.app.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.model.PhoneIdentity;
import dk.telmemex.app.ui.BaseActivity;
import dk.telmemex.app.ui.BaseFragment;
import dk.telmemex.app.ui.main.MainActivity;

public class LoginActivity extends BaseActivity implements LoginView {

    private PhoneIdentity savedLogin;

    private View fakeFocusView;

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override protected void inflateContent(LayoutInflater inflater, ViewGroup contentArea, Bundle savedInstanceState) {
        inflater.inflate(R.layout.login_activity, contentArea);
        this.fakeFocusView = findViewById(R.id.fake_focus);
        // Read once per inflation; PhoneNumberFragment uses its phoneNumber to prefill the number
        // field.
        this.savedLogin = App.getPreferences().getLogin();
        if (isFragmentStackEmpty()) {
            PhoneNumberFragment fragment = PhoneNumberFragment.newInstance();
            showLoginFragment(fragment, true);
        }
    }

    @Override public void onBackPressed() {
        // With one back-stack entry or none, back closes the activity instead of popping the first
        // step and leaving an empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override protected boolean usesGenderTheme() {
        return false;
    }

    @Override public boolean isOnboardingExempt() {
        return true;
    }

    @Override public PhoneIdentity getSavedLogin() {
        return savedLogin;
    }

    @Override public void openMainScreen() {
        startActivity(MainActivity.createIntent(this));
        finishAffinity(); // Finish all open activities in the task
    }

    @Override public void showLoginFragment(BaseFragment fragment, boolean addToBackStack) {
        showFragment(fragment, R.id.login_activity_fragment_container, addToBackStack);
    }

    /**
     * Moves focus onto the fake_focus view, away from the login text fields.
     */
    @Override public void focusFakeField() {
        this.fakeFocusView.requestFocus();
    }
}
