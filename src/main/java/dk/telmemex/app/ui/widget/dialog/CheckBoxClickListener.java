package dk.telmemex.app.ui.widget.dialog;

import android.view.View;
import android.widget.CheckBox;

/**
 * Toggles the CheckBox fixed at creation on each click, e.g. of its row.
 */
final class CheckBoxClickListener implements View.OnClickListener {
    private final CheckBox checkBox;

    private CheckBoxClickListener(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public static View.OnClickListener create(CheckBox checkBox) {
        return new CheckBoxClickListener(checkBox);
    }

    @Override
    public void onClick(View view) {
        checkBox.toggle();
    }
}
