/*
 * Key listener that forwards every key event, with its submit listener and EditText, to
 * KeyboardUtils.onKey.
 */
package dk.telmemex.app.util;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

final class KeyListener implements View.OnKeyListener {
    private final KeyboardUtils.OnSubmitListener host;
    private final EditText editText;

    private KeyListener(KeyboardUtils.OnSubmitListener host, EditText editText) {
        this.host = host;
        this.editText = editText;
    }
    public static View.OnKeyListener create(KeyboardUtils.OnSubmitListener host, EditText editText) {
        return new KeyListener(host, editText);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The result goes back to the View, and true marks the key event as consumed so the view
        // does not handle it further.
        return KeyboardUtils.onKey(host, editText, v, keyCode, event);
    }
}
