/*
 * Serializable holder for the search limits on age range and distance, with a copy constructor and
 * value equality over all three numbers.
 */
package dk.telmemex.app.model;

import java.io.Serializable;

public class SearchPreferences implements Serializable {
    public int minimumAge = 0;
    public int maximumAge = 0;
    public int maximumDistance = 0;

    public SearchPreferences(int minimumAge, int maximumAge, int maximumDistance) {
        this.minimumAge = minimumAge;
        this.maximumAge = maximumAge;
        this.maximumDistance = maximumDistance;
    }

    /**
     * Copies the three values, so later edits to either object leave the other unchanged.
     */
    public SearchPreferences(SearchPreferences searchPreferences) {
        this.minimumAge = searchPreferences.minimumAge;
        this.maximumAge = searchPreferences.maximumAge;
        this.maximumDistance = searchPreferences.maximumDistance;
    }

    /**
     * Equal only when the classes are identical and minimum age, maximum age and maximum distance
     * all match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchPreferences that = (SearchPreferences) o;

        if (minimumAge != that.minimumAge) return false;
        if (maximumAge != that.maximumAge) return false;
        return maximumDistance == that.maximumDistance;

    }

}
