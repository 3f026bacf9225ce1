/*
 * Chat message model that adds a local id to BaseMessage. It builds messages for three cases:
 * timestamp placeholders, outgoing messages created on the device, and messages loaded from the
 * server. Factories for outgoing messages stamp the signed-in account as sender. The server-side
 * constructors work out the outgoing flag by comparing the sender with that account.
 */
package dk.telmemex.app.conversation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.badoo.chateau.data.models.BaseMessage;
import com.badoo.chateau.data.models.payloads.ImagePayload;
import com.badoo.chateau.data.models.payloads.Payload;
import com.badoo.chateau.data.models.payloads.TextPayload;
import com.badoo.chateau.data.models.payloads.TimestampPayload;

import dk.telmemex.app.App;
import dk.telmemex.app.util.StringUtils;

import java.util.Date;
import java.util.UUID;

public class ChatMessage extends BaseMessage {
    /**
     * Can be null only through the first constructor; equals and hashCode treat it as part of the
     * message's identity.
     */
    private final String mLocalId;

    /**
     * Empty id, local id and sender with a TimestampPayload, so the message carries only a time.
     */
    public static ChatMessage createPlaceholder(long timestamp) {
        return new ChatMessage("", "", false, "", new TimestampPayload(), timestamp, false);
    }

    /**
     * Gets a random UUID as id and a local id built from the recipient and the clock. It is marked
     * outgoing and unseen and is sent from the signed-in account.
     */
    public static ChatMessage createImageMessage(@NonNull String recipientId, @NonNull String path) {
        return new ChatMessage(UUID.randomUUID().toString(), generateLocalId(recipientId), true, App.getSession().getAccount().getId(), new ImagePayload(path), System.currentTimeMillis(), false);
    }

    /**
     * Same as createImageMessage but with a TextPayload.
     */
    public static ChatMessage createTextMessage(@NonNull String recipientId, @NonNull String message) {
        return new ChatMessage(UUID.randomUUID().toString(), generateLocalId(recipientId), true, App.getSession().getAccount().getId(), new TextPayload(message), System.currentTimeMillis(), false);
    }

    public ChatMessage(@NonNull String id, @Nullable String localId, boolean outgoing, @NonNull String senderId, @NonNull Payload content, long timestamp, boolean seen) {
        super(id, outgoing, senderId, content, timestamp, seen);

        mLocalId = localId;
    }

    /**
     * The message counts as outgoing when its sender equals the signed-in account id; the message
     * id doubles as the local id.
     */
    public ChatMessage(@NonNull String id, @NonNull String senderId, @NonNull String message, Date timestamp) {
        super(id, StringUtils.equalsNullSafe(senderId, App.getSession().getAccount().getId()), senderId, new TextPayload(message), timestamp.getTime(), false);

        mLocalId = id;
    }

    /**
     * The localId argument becomes the image payload's location, while the stored local id is the
     * message id.
     */
    public ChatMessage(@NonNull String id, @NonNull String senderId, @NonNull String localId, int width, int height, Date timestamp) {
        super(id, StringUtils.equalsNullSafe(senderId, App.getSession().getAccount().getId()), senderId, new ImagePayload(localId), timestamp.getTime(), false);

        mLocalId = id;
    }

    public String getLocalId() {
        return mLocalId;
    }

    /**
     * Recipient id plus current milliseconds, so recipient "u1" at 1000 ms gives "u1-1000". Two
     * calls for the same recipient in the same millisecond give the same value.
     */
    private static String generateLocalId(@NonNull String recipientId) {
        return recipientId + "-" + System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ChatMessage that = (ChatMessage) o;

        // Two null local ids count as equal; a null and a non-null one do not.
        if (mLocalId != null) return mLocalId.equals(that.mLocalId);
        else if (that.mLocalId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();

        // Folds the local id into the parent hash with factor 31, using 0 for null, so equal
        // messages hash alike.
        result = 31 * result + (mLocalId != null ? mLocalId.hashCode() : 0);

        return result;
    }

    @Override
    public String toString() {
        return super.toString() +
                "+ChatMessage{" +
                "mLocalId='" + mLocalId + '\'' +
                '}';
    }
}
