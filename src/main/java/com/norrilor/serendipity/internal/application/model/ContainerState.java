/*
 * Serializable record of one state entry: an id, a type label, a boolean state, a free-form meta
 * string, and a timestamp with its offset. Each field maps to a JSON key through SerializedName.
 * All fields have setters, and all except stateId are public. toString formats the timestamp
 * together with its offset through DateUtils.
 */
package com.norrilor.serendipity.internal.application.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.util.DateUtils;

public class ContainerState implements Serializable {


    private static final long serialVersionUID = 8331651098187227423L;

    /**
     * Private, unlike the other fields, so it is reached only through the constructor, getStateId
     * and setStateId.
     */
    @SerializedName("state_id")
    private String stateId;

    @SerializedName("type")
    public String type;

    @SerializedName("state")
    public boolean state;

    @SerializedName("meta")
    public String meta;

    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("offset")
    public long offset;

    /**
     * Leaves strings null, numbers 0 and state false until the fields are set.
     */
    public ContainerState() {

    }

    /**
     * Parameters follow field order: stateId, type, state, meta, timestamp, offset.
     */
    public ContainerState(final String stateId,
                          final String type,
                          final boolean state,
                          final String meta,
                          final long timestamp,
                          final long offset) {
        this.stateId = stateId;
        this.type = type;
        this.state = state;
        this.meta = meta;
        this.timestamp = timestamp;
        this.offset = offset;
    }

    public String getMeta() {
        return meta;
    }

    public long getOffset() {
        return offset;
    }

    public String getStateId() {
        return stateId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public boolean isState() {
        return state;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setStateId(final String stateId) {
        this.stateId = stateId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints the timestamp formatted with its offset, then the raw offset as well.
        return "ContainerState{" +
                "stateId='" + stateId + '\'' +
                ", type='" + type + '\'' +
                ", state=" + state +
                ", meta='" + meta + '\'' +
                ", timestamp=" + DateUtils.formatWithOffset(timestamp, offset) +
                ", offset=" + offset +
                '}';
    }
}
