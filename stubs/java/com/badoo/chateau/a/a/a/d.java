// Stand-in for Chateau's timestamp payload (not served): a message that only marks a point in
// time, carrying no content of its own.
package com.badoo.chateau.a.a.a;

public class d implements b_2 {

    @Override
    public boolean equals(Object o) {
        return o instanceof d;
    }

    @Override
    public int hashCode() {
        return d.class.hashCode();
    }

    @Override
    public String toString() {
        return "Timestamp";
    }
}
