/*
 * Serializable label and target uri for one notification button, mapped by Gson to the keys
 * "button_text" and "uri". Its fields have no setters, so they are fixed by the constructor or by
 * deserialization.
 */
package com.norrilor.serendipity.api.notification;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SerendipityNotificationButton implements Serializable {

    private static final long serialVersionUID = 8222352156857594914L;

    @SerializedName("button_text")
    private String buttonText;

    @SerializedName("uri")
    private String uri = "";

    /**
     * With this constructor buttonText starts as null while uri keeps its empty-string default.
     */
    public SerendipityNotificationButton() {
    }

    public SerendipityNotificationButton(final String buttonText, final String uri) {
        this.buttonText = buttonText;
        this.uri = uri;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return "SerendipityNotificationButton{" +
                "buttonText='" + buttonText + '\'' +
                ", uri='" + uri + '\'' +
                '}';
    }
}
