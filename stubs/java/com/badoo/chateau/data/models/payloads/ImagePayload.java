// Stand-in for Chateau's image payload (not served): getImageUrl() is the image url or local path,
// getCaption() the optional caption.
package com.badoo.chateau.data.models.payloads;

public class ImagePayload implements Payload {

    private final String url;
    private final String caption;

    public ImagePayload(String url) {
        this(url, null);
    }

    public ImagePayload(String url, String caption) {
        this.url = url;
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public String getImageUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImagePayload)) return false;
        ImagePayload that = (ImagePayload) o;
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
