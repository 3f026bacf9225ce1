package dk.telmemex.app.ui.main.chat;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dk.telmemex.app.R;
import dk.telmemex.app.conversation.ChatMessage;
import dk.telmemex.app.util.DateHelper;
import dk.telmemex.app.util.ImageUtils;

import java.io.File;

/**
 * Binds one chat message: its text or image, its time, and a mark when sending it failed.
 */
public class ChatMessageViewHolder extends com.badoo.chateau.extras.a.a_2<ChatMessage> {

    private final TextView textView;
    private final ImageView imageView;
    private final TextView timeView;
    private final View failedView;

    public ChatMessageViewHolder(@NonNull View itemView) {
        super(itemView);

        com.badoo.chateau.extras.a_2 extras = com.badoo.chateau.extras.a_2.a(itemView);
        textView = (TextView) extras.a(R.id.chat_message_text);
        imageView = (ImageView) extras.a(R.id.chat_message_image);
        timeView = (TextView) extras.a(R.id.chat_message_time);
        failedView = extras.a(R.id.chat_message_failed);
    }

    /**
     * Text and image messages are shown. Any other content leaves both views hidden.
     */
    void bind(@NonNull ChatMessage message, boolean failed) {
        a(message);

        if (message.b() instanceof com.badoo.chateau.a.a.a.c) {
            textView.setText(((com.badoo.chateau.a.a.a.c) message.b()).a());
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else if (message.b() instanceof com.badoo.chateau.a.a.a.a_2) {
            String image = ((com.badoo.chateau.a.a.a.a_2) message.b()).b();
            // A message sent from this device holds a local file path until it is reloaded from
            // the server, which gives an url.
            if (image != null && new File(image).exists()) {
                image = Uri.fromFile(new File(image)).toString();
            }
            ImageUtils.loadImage(image, imageView);
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }

        timeView.setText(DateHelper.formatDate(timeView.getContext(), message.getTimestamp()));
        failedView.setVisibility(failed ? View.VISIBLE : View.GONE);
    }
}
