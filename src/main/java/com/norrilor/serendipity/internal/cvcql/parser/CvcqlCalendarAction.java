/*
 * Holds the absolute date and time of a calendar event as the raw string from the absolute JSON
 * key, left unparsed here.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Calendar date information of the event
 */
public class CvcqlCalendarAction implements Serializable {
    private static final long serialVersionUID = 4445886692505926142L;

    /**
     * Calendar event absolute date and time
     */
    @SerializedName("absolute")
    public String absolute;

    /**
     * The output is labelled CvcqlDayAction rather than with this class name.
     */
    @Override
    public String toString() {
        return "CvcqlDayAction{" +
                "absolute='" + absolute + '\'' +
                '}';
    }

    public String getAbsolute() {
        return absolute;
    }

    public void setAbsolute(String absolute) {
        this.absolute = absolute;
    }
}
