// Stand-in for Chateau's image payload (not served): b() is the image url or local path, a() the
// optional caption.
package com.badoo.chateau.a.a.a;

public class a_2 implements b_2 {

    private final String url;
    private final String caption;

    public a_2(String url) {
        this(url, null);
    }

    public a_2(String url, String caption) {
        this.url = url;
        this.caption = caption;
    }

    public String a() {
        return caption;
    }

    public String b() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof a_2)) return false;
        a_2 that = (a_2) o;
        return (url != null ? url.equals(that.url) : that.url == null)
                && (caption != null ? caption.equals(that.caption) : that.caption == null);
    }

    @Override
    public int hashCode() {
        return 31 * (url != null ? url.hashCode() : 0) + (caption != null ? caption.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Image{'" + url + "'}";
    }
}
