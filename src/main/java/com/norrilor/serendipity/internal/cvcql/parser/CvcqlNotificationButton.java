/*
 * Holds the label and link of one notification button, read from the text and deep_link JSON keys.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents the Button object in a notification
 */
public class CvcqlNotificationButton implements Serializable {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = -4242029874050990974L;

    @SerializedName("text")
    public String text;

    /**
     * The Java name is uri but the JSON key is deep_link. It starts as an empty string, so a
     * button without a deep_link key gives "" rather than null from getUri.
     */
    @SerializedName("deep_link")
    public String uri = "";

    public String getText() {
        return text;
    }

    public String getUri() {
        return uri;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "CvcqlNotificationButton{" +
            "text='" + text + '\'' +
            ", uri='" + uri + '\'' +
            '}';
    }
}
