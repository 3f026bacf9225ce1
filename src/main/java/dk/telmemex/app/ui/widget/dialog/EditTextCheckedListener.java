/*
 * Decorates another checked-change listener. After it runs, the view holding an EditText is shown
 * or hidden based on two of the boxes, and focus or the keyboard follows.
 */
package dk.telmemex.app.ui.widget.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import dk.telmemex.app.util.KeyboardUtils;

/**
 * Wraps another checked listener, which runs first. The view is shown while either box is
 * checked, and then the EditText takes focus; otherwise the keyboard is closed.
 */
final class EditTextCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final CompoundButton.OnCheckedChangeListener listener;
    private final CheckBox checkBox1;
    private final CheckBox checkBox2;
    private final View view;
    private final EditText editText;

    private EditTextCheckedListener(CompoundButton.OnCheckedChangeListener listener, CheckBox checkBox1, CheckBox checkBox2, View view, EditText editText) {
        this.listener = listener;
        this.checkBox1 = checkBox1;
        this.checkBox2 = checkBox2;
        this.view = view;
        this.editText = editText;
    }

    public static CompoundButton.OnCheckedChangeListener create(CompoundButton.OnCheckedChangeListener listener, CheckBox checkBox1, CheckBox checkBox2, View view, EditText editText) {
        return new EditTextCheckedListener(listener, checkBox1, checkBox2, view, editText);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Runs the wrapped listener first, so its effects are applied before visibility changes.
        listener.onCheckedChanged(compoundButton, isChecked);
        // Both boxes are read, not isChecked, so unchecking checkBox1 while checkBox2 stays
        // checked keeps the view visible.
        view.setVisibility(checkBox1.isChecked() || checkBox2.isChecked() ? View.VISIBLE : View.GONE);
        // Reads the visibility just set instead of computing the condition a second time.
        if (view.getVisibility() == View.VISIBLE) {
            editText.requestFocus();
            // Puts the cursor after the existing text, so typing appends instead of starting at
            // the front.
            editText.setSelection(editText.getText().toString().length());
        } else {
            // The keyboard is closed when the field is hidden, so it is not left open for a field
            // that is gone.
            KeyboardUtils.hideKeyboard(editText);
        }
    }
}
