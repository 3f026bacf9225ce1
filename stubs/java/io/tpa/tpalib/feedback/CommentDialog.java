// Stand-in for the reporting SDK's comment dialog (not served): a popup below the top bar where the
// user writes a comment to go with the feedback; OK hands the text back, clear empties it, cancel
// closes without change.
package io.tpa.tpalib.feedback;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import io.tpa.tpalib.resources.Resources;

public class CommentDialog {

    public interface OnCommentChangedListener {
        void onCommentChanged(String text);
    }

    private final Context context;
    private final String comment;
    private final int topOffsetPx;
    private final OnCommentChangedListener listener;

    public CommentDialog(Context context, String comment, int topOffsetPx, OnCommentChangedListener listener) {
        this.context = context;
        this.comment = comment;
        this.topOffsetPx = topOffsetPx;
        this.listener = listener;
    }

    public void show(View anchor) {
        View content = LayoutInflater.from(context).inflate(Resources.Layouts.comment_popup, null);
        final EditText text = (EditText) content.findViewById(Resources.Ids.feedback_comment_text);
        text.setText(comment);
        text.setSelection(text.length());

        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setAnimationStyle(Resources.Styles.PopupAnimations);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        content.findViewById(Resources.Ids.feedback_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommentChanged(text.getText().toString());
                popup.dismiss();
            }
        });
        content.findViewById(Resources.Ids.feedback_button_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text.setText("");
            }
        });
        content.findViewById(Resources.Ids.feedback_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        popup.showAtLocation(anchor, Gravity.TOP, 0, topOffsetPx);
    }
}
