/*
 * Builds a DeleteUserRequest from the form at click time and passes it on. Each box maps to one
 * DeleteReason, and the free text goes only with the fourth.
 */
package dk.telmemex.app.ui.widget.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import dk.telmemex.app.network.rest.UsersService;

/**
 * On submit, builds the delete request from the four boxes (the EditText's text goes with the
 * fourth), hands it to the DeleteAccountListener and dismisses the dialog. Their state is read at
 * click time, not at creation.
 */
final class FormSubmitClickListener implements View.OnClickListener {
    private final CheckBox checkBox1;
    private final CheckBox checkBox2;
    private final CheckBox checkBox3;
    private final CheckBox checkBox4;
    private final EditText editText;
    private final DialogHelper.DeleteAccountListener listener;
    private final Dialog dialog;

    private FormSubmitClickListener(CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, EditText editText, DialogHelper.DeleteAccountListener listener, Dialog dialog) {
        this.checkBox1 = checkBox1;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
        this.editText = editText;
        this.listener = listener;
        this.dialog = dialog;
    }

    public static View.OnClickListener create(CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, EditText editText, DialogHelper.DeleteAccountListener listener, Dialog dialog) {
        return new FormSubmitClickListener(checkBox1, checkBox2, checkBox3, checkBox4, editText, listener, dialog);
    }

    @Override
    public void onClick(View view) {
        // A new request is built on each click, so reasons from an earlier click are not carried
        // over.
        UsersService.DeleteUserRequest request = new UsersService.DeleteUserRequest();
        // Reasons are added in box order. Example: with boxes 2 and 4 checked the list is
        // TakingABreak then Other, with the EditText text as the message.
        if (checkBox1.isChecked()) {
            request.reasons.add(UsersService.DeleteReason.MetSomeone);
        }
        if (checkBox2.isChecked()) {
            request.reasons.add(UsersService.DeleteReason.TakingABreak);
        }
        if (checkBox3.isChecked()) {
            request.reasons.add(UsersService.DeleteReason.DidNotMeetAnyone);
        }
        if (checkBox4.isChecked()) {
            request.reasons.add(UsersService.DeleteReason.Other);
            // The text is read only when box 4 is checked; otherwise otherReasonMessage is not set
            // here.
            request.otherReasonMessage = editText.getText().toString();
        }
        // onConfirm runs even when no box is checked, and then no reason is added. It runs before
        // dismiss, so the dialog is still showing during the callback.
        listener.onConfirm(request);
        dialog.dismiss();
    }
}
