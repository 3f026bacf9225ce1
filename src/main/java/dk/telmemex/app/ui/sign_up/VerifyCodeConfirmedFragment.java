/*
 * Confirmation screen shown after the code is verified. Its only action is a press-animated next
 * button that opens SignUpBasicInformationFragment.
 */
package dk.telmemex.app.ui.sign_up;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import dk.telmemex.app.R;
import dk.telmemex.app.animation.ViewAnimator;

public class VerifyCodeConfirmedFragment extends SignupStepFragment {

    public static SignupStepFragment newInstance() {
        return new VerifyCodeConfirmedFragment();
    }

    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.sign_up_verify_code_confirmed_fragment, container, false);

        nextButton = view.findViewById(R.id.next_button);

        // Adds a press effect to the button before its click listener is set.
        ViewAnimator.addPressEffect(nextButton);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextScreen();
            }
        });

        return view;
    }

    @Override
    public String getTitle() {
        // Used by the signup host as the title for this step.
        return getString(R.string.SIGN_UP_SCREEN_CODE_CONFIRMED);
    }

    final void goToNextScreen() {
        // Goes on to the basic information step without changing the model.
        getSignupHost().showStep(SignUpBasicInformationFragment.newInstance());
    }
}
