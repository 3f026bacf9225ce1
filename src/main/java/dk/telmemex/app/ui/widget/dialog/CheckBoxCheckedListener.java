/*
 * Reads all four boxes on each change, so the button's state does not depend on which box fired or
 * on the isChecked argument.
 */
package dk.telmemex.app.ui.widget.dialog;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * One instance can serve all four boxes: each change settles the changed box's drawable and
 * enables the button only while at least one box is checked.
 */
final class CheckBoxCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final Button button;
    private final CheckBox checkBox1;
    private final CheckBox checkBox2;
    private final CheckBox checkBox3;
    private final CheckBox checkBox4;

    private CheckBoxCheckedListener(Button button, CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4) {
        this.button = button;
        this.checkBox1 = checkBox1;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
    }

    public static CompoundButton.OnCheckedChangeListener create(Button button, CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4) {
        return new CheckBoxCheckedListener(button, checkBox1, checkBox2, checkBox3, checkBox4);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Skips the check animation, so the changed box shows its final drawable at once.
        compoundButton.jumpDrawablesToCurrentState();
        // Example: if only checkBox3 was checked and is then unchecked, every check is false and
        // the button is disabled.
        button.setEnabled(checkBox1.isChecked() || checkBox2.isChecked() || checkBox3.isChecked() || checkBox4.isChecked());
    }
}
