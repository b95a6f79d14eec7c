/*
 * Serializable value describing one notification: its kind, date, title, text, a target uri, an
 * image uri and a list of buttons. It is built empty through the no-arg constructor or filled
 * through the full constructor. Afterwards only uri and imageUri have setters. toString prints
 * every field, including each button's own toString.
 */
package com.norrilor.serendipity.api.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SerendipityNotification implements Serializable {
    private static final long serialVersionUID = -2124958647240768609L;

    private Type type;

    private Date date;

    private String title;

    private String text;

    /**
     * These three defaults apply only with the no-arg constructor. The full constructor overwrites
     * them with whatever is passed, null included.
     */
    private String uri = "";

    private String imageUri = "";

    private List<SerendipityNotificationButton> buttons = new ArrayList<>();

    public SerendipityNotification() {
    }

    public SerendipityNotification(final Type type,
                                   final Date date,
                                   final String title,
                                   final String text,
                                   final String uri,
                                   final List<SerendipityNotificationButton> buttons,
                                   final String imageUri) {
        this.type = type;
        this.date = date;
        this.title = title;
        this.text = text;
        this.uri = uri;
        // The caller's list is stored by reference, so later changes to it show through
        // getButtons.
        this.buttons = buttons;
        this.imageUri = imageUri;
    }

    /**
     * Returns the stored list itself, so callers that modify it change this notification.
     */
    public List<SerendipityNotificationButton> getButtons() {
        return buttons;
    }

    public Date getDate() {
        return date;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "SerendipityNotification{" +
                "type=" + type +
                ", date=" + date +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", uri='" + uri + '\'' +
                ", imageUri='" + imageUri + '\'' +
                ", buttons=" + buttons +
                '}';
    }

    /**
     * Nothing in this class checks that the chosen type matches whether imageUri or buttons are
     * filled.
     */
    public enum Type {
        TEXT,
        TEXT_BUTTON,
        IMAGE,
        IMAGE_BUTTON
    }

}
