/*
 * Fills one message row after the adapter has chosen the incoming or outgoing layout. The base
 * class's bind runs first. The payload type then decides whether the text or the image view is
 * shown, and the time and failed mark are set for every message. An image payload holding a path
 * to an existing file is turned into a file uri before loading, while any other value is passed on
 * as it is.
 */
package dk.telmemex.app.ui.main.chat;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.badoo.chateau.data.models.payloads.ImagePayload;
import com.badoo.chateau.data.models.payloads.TextPayload;
import com.badoo.chateau.extras.ViewFinder;
import com.badoo.chateau.extras.recycle.BindableViewHolder;

import dk.telmemex.app.R;
import dk.telmemex.app.conversation.ChatMessage;
import dk.telmemex.app.util.DateHelper;
import dk.telmemex.app.util.ImageUtils;

import java.io.File;

/**
 * Binds one chat message: its text or image, its time, and a mark when sending it failed.
 */
public class ChatMessageViewHolder extends BindableViewHolder<ChatMessage> {

    private final TextView textView;
    private final ImageView imageView;
    private final TextView timeView;
    private final View failedView;

    public ChatMessageViewHolder(@NonNull View itemView) {
        super(itemView);

        // The ViewFinder looks up all four views once per holder, not once per bind.
        ViewFinder viewFinder = ViewFinder.from(itemView);
        textView = (TextView) viewFinder.findViewById(R.id.chat_message_text);
        imageView = (ImageView) viewFinder.findViewById(R.id.chat_message_image);
        timeView = (TextView) viewFinder.findViewById(R.id.chat_message_time);
        failedView = viewFinder.findViewById(R.id.chat_message_failed);
    }

    /**
     * Text and image messages are shown. Any other content leaves both views hidden.
     */
    void bind(@NonNull ChatMessage message, boolean failed) {
        bind(message);

        // Both views are set every time, because a recycled holder may last have shown the other
        // kind of message.
        if (message.getPayload() instanceof TextPayload) {
            textView.setText(((TextPayload) message.getPayload()).getText());
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else if (message.getPayload() instanceof ImagePayload) {
            String image = ((ImagePayload) message.getPayload()).getImageUrl();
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

        // Formatted from the message's timestamp, the same value the adapter sorts by.
        timeView.setText(DateHelper.formatDate(timeView.getContext(), message.getTimestamp()));
        failedView.setVisibility(failed ? View.VISIBLE : View.GONE);
    }
}
