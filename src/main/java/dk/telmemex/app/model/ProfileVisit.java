/*
 * One profile visit, read from the JSON keys user and dateCreated. Natural order sorts by
 * visitDate ascending, oldest first. Both dates must be non-null, and compareTo throws
 * ClassCastException for anything other than a ProfileVisit. Visits are equal when their profiles
 * share an id, and the hash is the profile's id hash, so visits to one profile collapse in hash
 * sets.
 */
package dk.telmemex.app.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ProfileVisit implements Comparable
{
    @SerializedName("user") public RecommendedProfile profile;
    @SerializedName("dateCreated") public Date visitDate;

    @Override
    public int compareTo(@NonNull Object other)
    {
        return compareVisitDate((ProfileVisit) other);
    }

    public int compareVisitDate(@NonNull ProfileVisit other)
    {
        return visitDate.compareTo(other.visitDate);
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

        ProfileVisit that = (ProfileVisit) other;
        return this.profile.id.equals(that.profile.id);
    }

    @Override
    public int hashCode()
    {
        return profile.hashCode();
    }

    @Override
    public String toString()
    {
        return profile + ", visitDate=" + visitDate;
    }
}
