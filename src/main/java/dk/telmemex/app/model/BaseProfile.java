/*
 * Holds the profile fields shared by the user's own profile and by other users' profiles, as the
 * abstract base of OwnProfile and RecommendedProfile. Subclass constructors fill these fields, and
 * their builders write the protected fields directly after construction. The id is the profile's
 * identity: it must be given at construction, and hashCode uses only the id. equals also compares
 * every other field and needs the exact same runtime class. Gson annotations map the JSON keys
 * profileImage and openChat onto avatarUrl and isOpenChat.
 */
package dk.telmemex.app.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import static dk.telmemex.app.util.DateHelper.copyOf;
import static dk.telmemex.app.util.DateHelper.now;
import static dk.telmemex.app.util.DateHelper.wrap;
import static dk.telmemex.app.util.DateHelper.yearsBetween;
import static dk.telmemex.app.util.ExtrasHelper.requireNonNull;
import static dk.telmemex.app.util.StringUtils.isBlank;

public abstract class BaseProfile implements Serializable
{
    @NonNull protected String id;
    protected Gender gender;
    protected String name;
    protected Date birthday;
    protected String postalCode;
    protected String city;
    protected String description;
    @SerializedName("profileImage") protected String avatarUrl;
    @SerializedName("openChat") protected boolean isOpenChat;

    protected BaseProfile(@NonNull String id)
    {
        // The id is checked before it is stored, because getId, equals and hashCode all
        // dereference it without checking it again.
        requireNonNull(id, "No.");
        this.id = id;
    }

    protected BaseProfile(@NonNull String id, Gender gender, String name, Date birthday,
                          String postalCode, String city, String description,
                          String avatarUrl, boolean isOpenChat)
    {
        this(id);
        this.gender = gender;
        this.name = name;
        this.birthday = copyOf(birthday);
        this.postalCode = postalCode;
        this.city = city;
        this.description = description;
        this.avatarUrl = avatarUrl;
        this.isOpenChat = isOpenChat;
    }

    @NonNull
    public String getId()
    {
        return id;
    }

    public Gender getGender()
    {
        return gender;
    }

    public String getName()
    {
        return name;
    }

    public Date getBirthday()
    {
        return wrap(birthday);
    }

    /**
     * Computed on each call from the stored birthday and now(), so the age follows the clock
     * instead of being stored.
     */
    public int getAge()
    {
        return yearsBetween(birthday, now());
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public String getCity()
    {
        return city;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean hasAvatar()
    {
        return !isBlank(avatarUrl);
    }

    public String getAvatarUrl()
    {
        return avatarUrl;
    }

    public boolean isOpenChat()
    {
        return isOpenChat;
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

        BaseProfile that = (BaseProfile) other;

        // Every field takes part. Gender is an enum, so == is enough, and each nullable field
        // treats two nulls as equal.
        return id.equals(that.id)
               && gender == that.gender
               && (name != null ? name.equals(that.name) : that.name == null)
               && (birthday != null ? birthday.equals(that.birthday) : that.birthday == null)
               && (postalCode != null ? postalCode.equals(that.postalCode) : that.postalCode == null)
               && (city != null ? city.equals(that.city) : that.city == null)
               && (description != null ? description.equals(that.description) : that.description == null)
               && isOpenChat == that.isOpenChat
               && (avatarUrl != null ? avatarUrl.equals(that.avatarUrl) : that.avatarUrl == null);
    }

    @Override
    public int hashCode()
    {
        // Only the id feeds the hash. This stays consistent with equals, because equal profiles
        // always share an id; profiles that differ only in other fields get the same hash.
        return id.hashCode();
    }

    @Override
    public String toString()
    {
        // Short debug text: the hex form of the id-based hash, a space, then the name. A null name
        // prints as "null".
        return Integer.toHexString(hashCode()) + " " + name;
    }
}
