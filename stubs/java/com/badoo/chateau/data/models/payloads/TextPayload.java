// Stand-in for Chateau's text payload (not served): getText() is the text.
package com.badoo.chateau.data.models.payloads;

public class TextPayload implements Payload {

    private final String text;

    public TextPayload(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextPayload && (text != null ? text.equals(((TextPayload) o).text) : ((TextPayload) o).text == null);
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
