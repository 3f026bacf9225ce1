/*
 * A full mail message: MailHeader's fields plus an optional body read from the JSON key content.
 * MailBuilder fills a private working Mail, often seeded from a header with from(), and build()
 * copies it through the copy constructor. Each built Mail is therefore a separate object that
 * later setter calls on the builder do not change. The builder has no body setter, so a Mail it
 * builds carries a null body.
 */
package dk.telmemex.app.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import static dk.telmemex.app.util.DateHelper.copyOf;
import static dk.telmemex.app.util.ExtrasHelper.requireNonNull;
import static dk.telmemex.app.util.StringUtils.isBlank;

public class Mail extends MailHeader
{
    @SerializedName("content") @Nullable protected String body = null;

    /**
     * Copy constructor used by build(). It copies the field values, so when the builder later
     * reassigns its own fields, this copy keeps the old ones.
     */
    protected Mail(@NonNull Mail source)
    {
        super(source.id, source.title, source.subtitle, source.createDate, source.isUnread);
        this.body = source.body;
    }

    protected Mail(@NonNull String id)
    {
        super(id);
    }

    @Nullable
    public String getBody()
    {
        return body;
    }

    public boolean hasBody()
    {
        // Uses isBlank rather than a null check, so hasBody and getBody's nullness can disagree
        // when the body is non-null but blank.
        return !isBlank(body);
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        // Requires an exact class match and MailHeader's check (id and unread flag), then compares
        // the body. hashCode is inherited from the id, which stays consistent with this.
        if (other == null || getClass() != other.getClass() || !super.equals(other))
        {
            return false;
        }

        Mail that = (Mail) other;
        return body != null ? body.equals(that.body) : that.body == null;
    }

    @Override
    public String toString()
    {
        // Appends the body length when hasBody is true, for example a body of "Hello" gives
        // "body=5 bytes"; otherwise it appends "no body".
        return super.toString() + ", "
               + (hasBody() ? "body=" + (body != null ? body.length() : "") + " bytes" : "no body");
    }

    public static class MailBuilder
    {
        /**
         * The working copy, never handed out directly; each build() copies it.
         */
        @NonNull private final Mail mail;

        @NonNull
        public static MailBuilder from(@NonNull MailHeader header)
        {
            // Every header field goes through the setters, so setCreateDate's non-null requirement
            // also applies to the header's date.
            requireNonNull(header);
            return new MailBuilder(header.id)
                    .setTitle(header.title)
                    .setSubtitle(header.subtitle)
                    .setCreateDate(header.createDate)
                    .setUnread(header.isUnread);
        }

        public MailBuilder(@NonNull String id)
        {
            requireNonNull(id);
            this.mail = new Mail(id);
        }

        public MailBuilder setTitle(String title)
        {
            mail.title = title;
            return this;
        }

        public MailBuilder setSubtitle(String subtitle)
        {
            mail.subtitle = subtitle;
            return this;
        }

        public MailBuilder setCreateDate(@NonNull Date createDate)
        {
            requireNonNull(createDate);
            mail.createDate = copyOf(createDate);
            return this;
        }

        public MailBuilder setUnread(boolean isUnread)
        {
            mail.isUnread = isUnread;
            return this;
        }

        /**
         * Returns a fresh Mail on each call, so one builder can produce several mails, each
         * reflecting the setters called before it.
         */
        public Mail build()
        {
            return new Mail(mail);
        }
    }
}
