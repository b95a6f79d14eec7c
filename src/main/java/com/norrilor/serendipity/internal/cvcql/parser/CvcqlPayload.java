/*
 * Holds the displayable content of a notification action (message, title, image link, deep link
 * and buttons) and converts it into the public notification API types. getNotificationType picks
 * one of four SerendipityNotification.Type values from whether an image link and buttons are
 * present. getSerendipityNotificationButtons copies each CvcqlNotificationButton into a
 * SerendipityNotificationButton. imageUri, uri and buttons start non-null, so a payload that lacks
 * those keys still feeds these conversions.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import android.text.TextUtils;

import com.norrilor.serendipity.api.notification.SerendipityNotification;
import com.norrilor.serendipity.api.notification.SerendipityNotificationButton;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.ListUtils;
import app.util.StringUtils;

/**
 * Represents the Payload object in an action
 */
public class CvcqlPayload implements Serializable {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = 9107852175905001615L;

    @SerializedName("message")
    public String message;

    @SerializedName("title")
    public String title;

    /**
     * Defaults to "" so that a payload with no image key counts as a text type in
     * getNotificationType.
     */
    @SerializedName("image")
    public String imageUri = "";

    @SerializedName("deep_link")
    public String uri = "";

    /**
     * Starts as an empty list. getSerendipityNotificationButtons and toString iterate it directly,
     * so a list passed to setButtons should also be non-null.
     */
    @SerializedName("buttons")
    public List<CvcqlNotificationButton> buttons = new ArrayList<>();

    public List<CvcqlNotificationButton> getButtons() {
        return buttons;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getMessage() {
        return message;
    }

    /**
     * @return type of notification a {@link CvcqlPayload} is
     */
    public SerendipityNotification.Type getNotificationType() {
        // Two checks give four outcomes: a non-blank image link with at least one button gives
        // IMAGE_BUTTON, an image only gives IMAGE, buttons only give TEXT_BUTTON, and neither
        // gives TEXT. For example, imageUri "" with two buttons returns TEXT_BUTTON.
        if (StringUtils.isNotBlank(imageUri)) { // Image type
            if (ListUtils.isNotEmpty(buttons)) { // Image, Button type
                return SerendipityNotification.Type.IMAGE_BUTTON;
            } else {
                return SerendipityNotification.Type.IMAGE;
            }
        } else { // Plain text type
            if (ListUtils.isNotEmpty(buttons)) { // Text, Button type
                return SerendipityNotification.Type.TEXT_BUTTON;
            } else {
                return SerendipityNotification.Type.TEXT;
            }
        }
    }

    /**
     * @return list of {@link SerendipityNotificationButton} from this payload
     */
    public List<SerendipityNotificationButton> getSerendipityNotificationButtons() {
        // Builds a new list on each call in the same order as buttons, passing each button's text
        // and deep link to the API constructor. An empty buttons list gives an empty result.
        List<SerendipityNotificationButton> serendipityNotificationButtons = new ArrayList<>();
        for (CvcqlNotificationButton cvcqlNotificationButton : getButtons()) {
            serendipityNotificationButtons.add(new SerendipityNotificationButton(cvcqlNotificationButton.getText(),
                cvcqlNotificationButton.getUri()));
        }
        return serendipityNotificationButtons;
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public void setButtons(
        List<CvcqlNotificationButton> buttons) {
        this.buttons = buttons;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        // Buttons are joined with commas, each through its own toString.
        return "CvcqlPayload{" +
            "message='" + message + '\'' +
            ", title='" + title + '\'' +
            ", imageUri='" + imageUri + '\'' +
            ", uri='" + uri + '\'' +
            ", buttons=" + TextUtils.join(",", buttons) +
            '}';
    }
}
