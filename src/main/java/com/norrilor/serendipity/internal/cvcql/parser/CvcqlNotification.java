/*
 * Holds one notification: a payload plus three optional actions (journey, woos and calendar), each
 * read by Gson from its own JSON key. The is...Action methods report which actions are present by
 * testing the field against null. A notification may therefore carry none, one or several actions
 * at once, and callers pick among them with those checks.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents the Notification object
 */
public class CvcqlNotification implements Serializable {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = -4161188583708869341L;

    @SerializedName("payload")
    public CvcqlPayload payload;

    @SerializedName("journey_action")
    public CvcqlJourneyAction journeyAction;

    @SerializedName("woos_action")
    public CvcqlWooAction wooAction;

    @SerializedName("calendar_action")
    public CvcqlCalendarAction calendarAction;

    public CvcqlCalendarAction getCalendarAction() {
        return calendarAction;
    }

    public CvcqlJourneyAction getJourneyAction() {
        return journeyAction;
    }

    public CvcqlPayload getPayload() {
        return payload;
    }

    public CvcqlWooAction getWooAction() {
        return wooAction;
    }

    /**
     * True only when calendar_action was present and non-null in the JSON, or was set through
     * setCalendarAction.
     */
    public boolean isCalendarAction() {
        return calendarAction != null;
    }

    public boolean isJourneyAction() {
        return journeyAction != null;
    }

    public boolean isWooAction() {
        return wooAction != null;
    }

    public void setCalendarAction(CvcqlCalendarAction calendarAction) {
        this.calendarAction = calendarAction;
    }

    public void setJourneyAction(CvcqlJourneyAction journeyAction) {
        this.journeyAction = journeyAction;
    }

    public void setPayload(CvcqlPayload payload) {
        this.payload = payload;
    }

    public void setWooAction(CvcqlWooAction wooAction) {
        this.wooAction = wooAction;
    }

    @Override
    public String toString() {
        // Nested objects are printed through concatenation, which gives the text null for any
        // action that is absent.
        return "CvcqlNotification{" +
            "calendarAction=" + calendarAction +
            ", journeyAction=" + journeyAction +
            ", payload=" + payload +
            ", wooAction=" + wooAction +
            '}';
    }
}
