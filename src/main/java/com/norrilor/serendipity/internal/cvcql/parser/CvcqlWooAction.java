/*
 * Holds the woos action attached to a notification: a display date string, an index and an offset,
 * a start_or_end marker and a list of ranges, all filled by Gson from their snake_case keys. The
 * class has getters and setters but no toString.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the wooAction object in the notification
 */
public class CvcqlWooAction implements Serializable {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = -5573257686595407427L;

    @SerializedName("display_date")
    public String displayDate;

    /**
     * index and offset are primitive ints and read as 0 when their keys are absent.
     */
    @SerializedName("index")
    public int index;

    @SerializedName("offset")
    public int offset;

    /**
     * The Java name is startEnd and the JSON key is start_or_end; the value is kept as raw text
     * with no check on what it holds.
     */
    @SerializedName("start_or_end")
    public String startEnd;

    /**
     * Elements are untyped Object, so Gson's default handling gives JSON numbers, strings, objects
     * and arrays Java types such as Double, String, maps and lists. The list starts empty, so a
     * missing ranges key gives an empty list.
     */
    @SerializedName("ranges")
    public List<Object> ranges = new ArrayList<>();

    public String getDisplayDate() {
        return displayDate;
    }

    public int getIndex() {
        return index;
    }

    public int getOffset() {
        return offset;
    }

    public List<Object> getRanges() {
        return ranges;
    }

    public String getStartEnd() {
        return startEnd;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setRanges(List<Object> ranges) {
        this.ranges = ranges;
    }

    public void setStartEnd(String startEnd) {
        this.startEnd = startEnd;
    }

}
