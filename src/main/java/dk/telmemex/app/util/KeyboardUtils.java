package dk.telmemex.app.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Soft keyboard helpers, and the submit listener that fires when the user finishes a field with
 * the keyboard's action key or Enter.
 */
public final class KeyboardUtils {

    /**
     * Told when the user submits the text field from the keyboard.
     */
    public interface OnSubmitListener {
        /**
         * @return true when the submit was handled
         */
        boolean onSubmit(EditText editText);
    }

    private KeyboardUtils() {
    }

    /**
     * Hides the soft keyboard shown for the view's window.
     * @return true when a keyboard was hidden
     */
    public static boolean hideKeyboard(@Nullable View view) {
        if (view == null) {
            return false;
        }
        InputMethodManager inputMethodManager = getInputMethodManager(view.getContext());
        return inputMethodManager != null
                && inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the soft keyboard of the activity, taking the window from the given view or, when it
     * is null, from the focused view.
     */
    public static boolean hideKeyboard(@Nullable Activity activity, @Nullable View view) {
        if (activity == null) {
            return false;
        }
        View target = view != null ? view : activity.getCurrentFocus();
        if (target == null) {
            target = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = getInputMethodManager(activity);
        return inputMethodManager != null
                && inputMethodManager.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    public static boolean hideKeyboard(@Nullable Activity activity) {
        return hideKeyboard(activity, null);
    }

    public static boolean hideKeyboard(@NonNull Fragment fragment) {
        return hideKeyboard(fragment.getActivity(), fragment.getView());
    }

    /**
     * Lets the keyboard pick up the field again (e.g. after its text was changed from code) and
     * shows it.
     */
    public static void restartKeyboard(@NonNull EditText editText) {
        InputMethodManager inputMethodManager = getInputMethodManager(editText.getContext());
        if (inputMethodManager != null) {
            inputMethodManager.restartInput(editText);
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Calls the listener when the field's IME action (Done, Go, ...) or the Enter key is used.
     */
    public static void setSubmitListener(@NonNull EditText editText, @NonNull OnSubmitListener listener) {
        int imeAction = editText.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        editText.setOnEditorActionListener(EditorActionListener.create(imeAction, listener, editText));
        editText.setOnKeyListener(KeyListener.create(listener, editText));
    }

    /**
     * Enter submits on release; its press is consumed too, so the field does not also handle it
     * (as a new line or an editor action).
     */
    static boolean onKey(OnSubmitListener host, EditText editText, View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return host.onSubmit(editText);
        }
        return true;
    }

    /**
     * Submits for the field's own IME action or Done from the soft keyboard, and for an Enter key
     * press that reaches the field as an editor action.
     */
    static boolean onEditorAction(int imeAction, OnSubmitListener host, EditText editText,
                                  TextView v, int actionId, KeyEvent event) {
        if (event != null) {
            return event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && host.onSubmit(editText);
        }
        return (actionId == imeAction || actionId == EditorInfo.IME_ACTION_DONE) && host.onSubmit(editText);
    }

    @Nullable
    private static InputMethodManager getInputMethodManager(@NonNull Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
