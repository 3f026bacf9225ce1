// Stand-in for Chateau's text payload (not served): a() is the text.
package com.badoo.chateau.a.a.a;

public class c implements b_2 {

    private final String text;

    public c(String text) {
        this.text = text;
    }

    public String a() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof c && (text != null ? text.equals(((c) o).text) : ((c) o).text == null);
    }

    @Override
    public int hashCode() {
        return text != null ? text.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Text{'" + text + "'}";
    }
}
