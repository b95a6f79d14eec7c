package com.norrilor.serendipity.internal.storage.model;

import java.io.Serializable;

/**
 * A stored event: its type and subtype, when it happened (ms UTC) and the time zone offset then.
 */
public class Event implements Serializable {
    private static final long serialVersionUID = -2318237591187245602L;

    private String type;
    private String subtype;
    private long timestamp;
    private long offset;

    public Event() {
    }

    public Event(String type, String subtype, long timestamp, long offset) {
        this.type = type;
        this.subtype = subtype;
        this.timestamp = timestamp;
        this.offset = offset;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getOffset() {
        return offset;
    }
}
