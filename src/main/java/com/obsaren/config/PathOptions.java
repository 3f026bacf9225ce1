package com.obsaren.config;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.wealdtech.hawk.Hawk;

/**
 * Ordering, equality and hashing all use the same two fields, so objects that compare as 0 are
 * equal and hash alike.
 */
public class PathOptions implements Comparable
{
    /**
     * Throws ClassCastException when given anything other than a PathOptions.
     */
    public int compareTo(final Object o)
    {
        return compareWith((PathOptions) o);
    }

    private String pathPrefix = null;
    private Hawk.PayloadValidation payloadValidation = Hawk.PayloadValidation.NEVER;

    public String getPathPrefix()
    {
        return pathPrefix;
    }

    public Hawk.PayloadValidation getPayloadValidation()
    {
        return payloadValidation;
    }

    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("pathPrefix", getPathPrefix())
                .add("payloadValidation", getPayloadValidation())
                .toString();
    }

    public boolean equals(final Object o)
    {
        // Equal exactly when compareWith returns 0, so this stays consistent with compareTo.
        return (o instanceof PathOptions) && (compareWith((PathOptions) o) == 0);
    }

    public int hashCode()
    {
        return Objects.hashCode(getPathPrefix(),
                        getPayloadValidation());
    }

    /**
     * Compares the path prefix first; payload validation only breaks ties.
     */
    public int compareWith(final PathOptions o)
    {
        return ComparisonChain.start()
                .compare(getPathPrefix(), o.getPathPrefix(), Ordering.natural().nullsFirst())
                .compare(getPayloadValidation(), o.getPayloadValidation())
                .result();
    }
}
