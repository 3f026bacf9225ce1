package dk.telmemex.app.ui.widget.dialog;

import android.view.View;
import android.widget.CheckBox;

/**
 * Toggles the CheckBox fixed at creation on each click, e.g. of its row.
 */
final class CheckBoxResetClickListener implements View.OnClickListener {
    private final CheckBox checkBox;

    private CheckBoxResetClickListener(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public static View.OnClickListener create(CheckBox checkBox) {
        return new CheckBoxResetClickListener(checkBox);
    }

    @Override
    public void onClick(View view) {
        checkBox.toggle();
    }
}
