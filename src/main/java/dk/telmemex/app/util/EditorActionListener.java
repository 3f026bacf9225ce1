/*
 * Editor-action listener that forwards each action to KeyboardUtils.onEditorAction together with
 * the submit listener, the EditText and the action id fixed at creation.
 */
package dk.telmemex.app.util;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {
    private final int actionId;
    private final KeyboardUtils.OnSubmitListener host;
    private final EditText editText;

    private EditorActionListener(int actionId, KeyboardUtils.OnSubmitListener host,
                                 EditText editText) {
        this.actionId = actionId;
        this.host = host;
        this.editText = editText;
    }
    public static TextView.OnEditorActionListener create(int actionId, KeyboardUtils.OnSubmitListener host,
                                                         EditText editText) {
        return new EditorActionListener(actionId, host, editText);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // this.actionId is the id set at creation and actionId is the one the keyboard reported;
        // the returned boolean tells TextView whether the action was handled.
        return KeyboardUtils.onEditorAction(this.actionId, host, editText, v, actionId, event);
    }
}
