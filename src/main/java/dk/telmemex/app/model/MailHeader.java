/*
 * Summary of one mail: id, title, subtitle, creation date and unread flag, read from JSON with
 * dateCreated and isUnseen as keys. Mail extends it with the body. Equality looks only at the id
 * and the unread state, and hashing looks only at the id.
 */
package dk.telmemex.app.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import static dk.telmemex.app.util.DateHelper.formatDateTime;
import static dk.telmemex.app.util.ExtrasHelper.requireNonNull;

public class MailHeader
{
    protected String title;
    protected String subtitle;
    @NonNull
    @SerializedName("dateCreated") protected Date createDate;
    @SerializedName("isUnseen") protected boolean isUnread;
    @NonNull protected final String id;

    protected MailHeader(@NonNull String id)
    {
        requireNonNull(id);
        this.id = id;
    }

    protected MailHeader(@NonNull String id, String title, String subtitle, @NonNull Date createDate, boolean isUnread)
    {
        this(id);
        this.title = title;
        this.subtitle = subtitle;
        // Stored as passed; only the Mail builder's setter runs the date through copyOf.
        this.createDate = createDate;
        this.isUnread = isUnread;
    }

    @NonNull
    public String getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    @NonNull
    public Date getCreateDate()
    {
        return createDate;
    }

    public boolean isUnread()
    {
        return isUnread;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (other == null || getClass() != other.getClass())
        {
            return false;
        }

        MailHeader that = (MailHeader) other;

        // Title, subtitle and date are ignored. A header fetched again with the same id and read
        // state equals the old one even if its text changed.
        return id.equals(that.id) && isUnread == that.isUnread;
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    @Override
    public String toString()
    {
        // An unread header with id 7 prints as NEW #7 @ <formatted date>"title", "subtitle". There
        // is no space before the opening quote of the title.
        return (isUnread ? "NEW" : "read") + " #" + id + " @ " + formatDateTime(createDate) + "\""
               + title + "\", \"" + subtitle + "\"";
    }
}
