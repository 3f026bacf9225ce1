/*
 * The signed-in user's own profile: the BaseProfile fields plus phone, gender preference,
 * membership level with its expiry, and the search range of ages and distance. The search settings
 * move in and out together as one SearchPreferences value through getPreferenceRange and
 * setPreferenceRange. Edits go through OwnProfileBuilder, started fresh or through toBuilder.
 * toBuilder starts from a full copy, so the builder's setters do not change the source profile.
 * equals builds on BaseProfile and adds every field declared here, while hashCode and toString
 * stay those of the base.
 */
package dk.telmemex.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import static dk.telmemex.app.util.StringUtils.equalsNullSafe;

public class OwnProfile extends BaseProfile
{
    protected String phoneCountryCode;
    protected String phoneNumber;
    protected GenderPreference genderPreference;
    /**
     * JSON key accountLevel. It may be null, in which case isPlusOrActiveTrial returns false.
     */
    @SerializedName("accountLevel") protected Membership membership;
    /**
     * JSON key accountLevelExpireDateTime; only isPlusOrActiveTrial reads it, and only for Trial.
     */
    @SerializedName("accountLevelExpireDateTime") protected Date membershipExpiryDate;
    protected int minimumAge;
    protected int maximumAge;
    protected int maximumDistance;

    protected OwnProfile(String id)
    {
        super(id);
    }

    protected OwnProfile(String id, Gender gender, GenderPreference genderPreference,
                         String phoneCountryCode, String phoneNumber,
                         String name, Date birthday,
                         String postalCode, String city, String description,
                         String avatarUrl, boolean isOpenChat, Membership membership,
                         Date membershipExpiryDate,
                         int minimumAge, int maximumAge, int maximumDistance)
    {
        super(id, gender, name, birthday, postalCode, city, description, avatarUrl, isOpenChat);
        this.genderPreference = genderPreference;
        this.phoneCountryCode = phoneCountryCode;
        this.phoneNumber = phoneNumber;
        this.membership = membership;
        this.membershipExpiryDate = membershipExpiryDate;
        this.minimumAge = minimumAge;
        this.maximumAge = maximumAge;
        this.maximumDistance = maximumDistance;
    }

    /**
     * Copy constructor behind toBuilder. It runs through the full constructor, so the birthday
     * goes through copyOf as in BaseProfile, while membershipExpiryDate keeps the same Date
     * reference.
     */
    protected OwnProfile(OwnProfile other)
    {
        this(other.id, other.gender, other.genderPreference, other.phoneCountryCode,
             other.phoneNumber, other.name, other.birthday, other.postalCode,
             other.city, other.description,
             other.avatarUrl, other.isOpenChat, other.membership, other.membershipExpiryDate,
             other.minimumAge, other.maximumAge, other.maximumDistance);
    }

    public GenderPreference getGenderPreference()
    {
        return genderPreference;
    }

    public String getPhoneCountryCode()
    {
        return phoneCountryCode;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public Membership getMembership()
    {
        return membership;
    }

    /**
     * Plus and Plus7Days count as they are; a Trial counts only until its expiry date.
     */
    public boolean isPlusOrActiveTrial()
    {
        // A null membership gives false, the same answer as Basis.
        if (membership == null) return false;
        switch (membership)
        {
            case Plus:
            case Plus7Days:
                return true;
            case Trial:
                // A Trial with no expiry date is inactive. The check uses the clock at call time,
                // so an expiry one second in the past already gives false.
                return membershipExpiryDate != null && membershipExpiryDate.after(new Date());
            default:
                return false;
        }
    }

    public SearchPreferences getPreferenceRange()
    {
        // Returns a new SearchPreferences on each call; it is not linked to this profile, and
        // changes take effect only when passed to setPreferenceRange.
        return new SearchPreferences(minimumAge, maximumAge, maximumDistance);
    }

    public void setPreferenceRange(SearchPreferences preferences)
    {
        // Overwrites all three bounds at once. preferences must be non-null, because its fields
        // are read directly.
        this.minimumAge = preferences.minimumAge;
        this.maximumAge = preferences.maximumAge;
        this.maximumDistance = preferences.maximumDistance;
    }

    public boolean differsFrom(String name, String description, String postalCodePref)
    {
        // True if any of name, description or postal code differs from the given value, each
        // compared with equalsNullSafe. For example, the same name and description with a new
        // postal code gives true.
        return !equalsNullSafe(this.name, name)
               || !equalsNullSafe(this.description, description)
               || !equalsNullSafe(this.postalCode, postalCodePref);
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (other == null || getClass() != other.getClass() || !super.equals(other))
        {
            return false;
        }

        OwnProfile that = (OwnProfile) other;

        // Reached only after the base fields already match. Primitives and enums compare by value;
        // strings and the date compare null-aware.
        return minimumAge == that.minimumAge
               && maximumAge == that.maximumAge
               && maximumDistance == that.maximumDistance
               && genderPreference == that.genderPreference
               && (phoneCountryCode != null ? phoneCountryCode.equals(that.phoneCountryCode) : that.phoneCountryCode == null)
               && (phoneNumber != null ? phoneNumber.equals(that.phoneNumber) : that.phoneNumber == null)
               && membership == that.membership
               && (membershipExpiryDate != null ? membershipExpiryDate.equals(that.membershipExpiryDate) : that.membershipExpiryDate == null);
    }

    @Override
    public int hashCode()
    {
        // Stays on the base id hash, which is consistent with the wider equals above.
        return super.hashCode();
    }

    @Override
    public String toString()
    {
        return super.toString();
    }

    public OwnProfileBuilder toBuilder()
    {
        return new OwnProfileBuilder(this);
    }

    public enum Membership
    {
        Basis,
        Trial,
        Plus,
        Plus7Days;

        /**
         * Unlike isPlusOrActiveTrial, this ignores the expiry date: every Trial counts as paid,
         * and only Basis does not.
         */
        public boolean isPaid()
        {
            boolean result;
            switch (this)
            {
                case Trial:
                case Plus:
                case Plus7Days:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    }

    public static class OwnProfileBuilder
    {
        private final OwnProfile myProfile;

        public OwnProfileBuilder()
        {
            // Every profile from this no-argument builder gets the same fixed id, so such profiles
            // share a hash and can be equal to each other.
            this("created-by-my-profile-builder");
        }

        public OwnProfileBuilder(String id)
        {
            myProfile = new OwnProfile(id);
        }

        public OwnProfileBuilder(OwnProfile myProfile)
        {
            // Works on a copy, so the setters here never change the given profile.
            this.myProfile = new OwnProfile(myProfile);
        }

        public OwnProfileBuilder setName(String name)
        {
            myProfile.name = name;
            return this;
        }

        public OwnProfileBuilder setPostalCode(String postalCode)
        {
            myProfile.postalCode = postalCode;
            return this;
        }

        public OwnProfileBuilder setCity(String city)
        {
            myProfile.city = city;
            return this;
        }

        public OwnProfileBuilder setDescription(String description)
        {
            myProfile.description = description;
            return this;
        }

        public OwnProfileBuilder setAvatarUrl(String avatarUrl)
        {
            myProfile.avatarUrl = avatarUrl;
            return this;
        }

        public OwnProfileBuilder setOpenChat(boolean isOpenChat)
        {
            myProfile.isOpenChat = isOpenChat;
            return this;
        }

        public OwnProfileBuilder setGenderPreference(GenderPreference genderPreference)
        {
            myProfile.genderPreference = genderPreference;
            return this;
        }

        public OwnProfileBuilder setMembership(Membership membership)
        {
            myProfile.membership = membership;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy. Repeated build() calls give the same
         * object, and setters called afterwards still change it.
         */
        public OwnProfile build()
        {
            return myProfile;
        }
    }
}
