/*
 * Records what happened to one action's notification, using five independent flags for queued,
 * displayed, clicked, dismissed and foreground, plus the action id and two timestamp strings. Gson
 * maps each field to the snake_case key in its SerializedName, and the class is also
 * Java-serializable. An instance is built either empty and filled through setters or by Gson, or
 * in one step through the full constructor. ProfileData carries lists of these under
 * actions_received.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.profiles;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileActionsReceived implements Serializable {

    private static final long serialVersionUID = -3773499248080462483L;

    /**
     * The flags are not tied to one another, so nothing here stops, for example, clicked and
     * dismissed from both being true.
     */
    @SerializedName("notification_queued")
    private boolean notificationQueued;

    @SerializedName("notification_displayed")
    private boolean notificationDisplayed;

    @SerializedName("notification_clicked")
    private boolean notificationClicked;

    @SerializedName("notification_dismissed")
    private boolean notificationDismissed;

    @SerializedName("notification_foreground")
    private boolean notificationForeground;

    @SerializedName("action_id")
    private String actionId;

    /**
     * Both timestamps are kept as plain strings, and no format or ordering between actionTimestamp
     * and actionReceivedTimestamp is checked.
     */
    @SerializedName("action_timestamp")
    private String actionTimestamp;

    @SerializedName("action_received_timestamp")
    private String actionReceivedTimestamp;

    /**
     * Leaves every flag false and every string null until setters or Gson fill them.
     */
    public ProfileActionsReceived() {
    }

    /**
     * The parameters put actionReceivedTimestamp before actionTimestamp, the reverse of the field
     * order. Both are strings, so a call that passes them the other way round compiles and swaps
     * the two values.
     */
    public ProfileActionsReceived(String actionId,
                                  boolean notificationQueued,
                                  boolean notificationDisplayed,
                                  boolean notificationClicked,
                                  boolean notificationDismissed,
                                  boolean notificationForeground,
                                  String actionReceivedTimestamp,
                                  String actionTimestamp) {
        this.actionId = actionId;
        this.notificationQueued = notificationQueued;
        this.notificationDisplayed = notificationDisplayed;
        this.notificationClicked = notificationClicked;
        this.notificationDismissed = notificationDismissed;
        this.notificationForeground = notificationForeground;
        this.actionReceivedTimestamp = actionReceivedTimestamp;
        this.actionTimestamp = actionTimestamp;
    }

    public String getActionId() {
        return actionId;
    }

    public String getActionReceivedTimestamp() {
        return actionReceivedTimestamp;
    }

    public String getActionTimestamp() {
        return actionTimestamp;
    }

    public boolean isNotificationClicked() {
        return notificationClicked;
    }

    public boolean isNotificationDismissed() {
        return notificationDismissed;
    }

    public boolean isNotificationDisplayed() {
        return notificationDisplayed;
    }

    public boolean isNotificationForeground() {
        return notificationForeground;
    }

    public boolean isNotificationQueued() {
        return notificationQueued;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setActionReceivedTimestamp(String actionReceivedTimestamp) {
        this.actionReceivedTimestamp = actionReceivedTimestamp;
    }

    public void setActionTimestamp(String actionTimestamp) {
        this.actionTimestamp = actionTimestamp;
    }

    public void setNotificationClicked(boolean notificationClicked) {
        this.notificationClicked = notificationClicked;
    }

    public void setNotificationDismissed(boolean notificationDismissed) {
        this.notificationDismissed = notificationDismissed;
    }

    public void setNotificationDisplayed(boolean notificationDisplayed) {
        this.notificationDisplayed = notificationDisplayed;
    }

    public void setNotificationForeground(boolean notificationForeground) {
        this.notificationForeground = notificationForeground;
    }

    public void setNotificationQueued(boolean notificationQueued) {
        this.notificationQueued = notificationQueued;
    }

}
