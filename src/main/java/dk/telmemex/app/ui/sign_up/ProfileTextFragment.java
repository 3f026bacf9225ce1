/*
 * Edits the profile text, which is stored in the model's middleName, next to the avatar and a
 * pager of hints. Every text change is written straight into the model and updates a counter of
 * maxLength minus the current length. The avatar is loaded from the model's imagePath; if loading
 * fails, it fades out and the avatar is cleared from the model. While the text is touched, the
 * step container is told not to intercept touches, and onPause undoes this. The next button saves
 * the text and shows TermsFragment.
 */
package dk.telmemex.app.ui.sign_up;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import dk.telmemex.app.R;
import dk.telmemex.app.analytics.AnalyticsEvents;
import dk.telmemex.app.animation.ViewAnimator;
import dk.telmemex.app.ui.widget.BlankPageListener;
import dk.telmemex.app.ui.widget.HintsViewPager;
import dk.telmemex.app.ui.widget.SimpleTextWatcher;
import dk.telmemex.app.util.Callback;
import dk.telmemex.app.util.ImageUtils;

public class ProfileTextFragment extends SignupStepFragment {

    public static SignupStepFragment newInstance() {
        return new ProfileTextFragment();
    }

    private ImageView avatarView;
    private EditText profileTextEdit;
    private TextView counterView;
    HintsViewPager hintsPager;
    private Button nextButton;

    /**
     * Read from resources in onCreateView. The counter shows maxLength minus the text length, so
     * with maxLength 300 and 120 characters it shows 180.
     */
    private int maxLength;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.sign_up_profile_text_fragment, container, false);

        // Must be read before the watcher is attached and the text restored, because restoring the
        // text fires the watcher, which uses maxLength.
        maxLength = getResources().getInteger(R.integer.max_profile_text_length);
        avatarView = view.findViewById(R.id.avatar_view_imageview);
        profileTextEdit = view.findViewById(R.id.profile_text_edittext);
        counterView = view.findViewById(R.id.profile_text_counter);
        hintsPager = view.findViewById(R.id.hints_view_pager);
        nextButton = view.findViewById(R.id.next_button);

        loadAvatar();

        // Attached before the model text is restored, so the restoring setText also sets the
        // counter.
        profileTextEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Saved on every change, so the text stays in the model even if the user leaves
                // without pressing next.
                getModel().middleName = s.toString();
                int charsLeft = s.toString().length();
                counterView.setText(String.valueOf(maxLength - charsLeft));
            }
        });

        // Restore model
        profileTextEdit.setText(getModel().middleName);

        // Keep the parent from intercepting touches on the profile text
        profileTextEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Stops the step container and its parents from taking over the gesture, so
                // scrolling inside the text field reaches the field.
                getSignupHost().getStepContainer().requestDisallowInterceptTouchEvent(true);

                // Returning false lets the EditText handle the event as usual.
                return false;
            }
        });

        hintsPager.addPageChangeListener(new BlankPageListener() {
            @Override
            public void onPageSelected(int position) {
                // Logged on every page selection, not only the first swipe.
                AnalyticsEvents.logSignUpProfileTextHintsSwiped();
            }
        });

        ViewAnimator.addPressEffect(nextButton);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndContinue();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set up the pager on a later pass of the message loop.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Posting makes setupPager run after onResume has returned rather than inside it.
                hintsPager.setupPager();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Lets the step container intercept touches again once this step is no longer in front.
        getSignupHost().getStepContainer().requestDisallowInterceptTouchEvent(false);
    }

    private void loadAvatar() {
        ImageUtils.loadCircularImage(getModel().imagePath, avatarView, new Callback<Void, Exception>() {
            @Override
            public void onError(Exception e) {
                ViewAnimator.fadeOut(avatarView);
                // Clears the model's avatar so it no longer refers to an image that failed to
                // load.
                getModel().clearAvatar();
            }

            @Override
            public void onSuccess(Void result) {
                ViewAnimator.fadeIn(avatarView);
            }
        });
    }

    final void saveAndContinue() {
        getModel().middleName = profileTextEdit.getText().toString();
        // Only the character count is logged, not the text itself.
        AnalyticsEvents.logSignUpProfileTextCharCount(profileTextEdit.getText().toString().length());
        goToNextScreen();
    }

    private void goToNextScreen() {
        getSignupHost().showStep(TermsFragment.newInstance());
    }
}
