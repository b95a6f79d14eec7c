/*
 * Serializable record of one session tied to an activity and fragment. It holds a session id, the
 * activity and fragment names, an activity hash, a timestamp with its offset and a started flag,
 * each mapped by Gson to a snake_case JSON key. Every field has a setter, and all but sessionId
 * are public, so direct field access and the accessors read the same state. toString passes the
 * timestamp and offset together to DateUtils.formatWithOffset.
 */
package com.norrilor.serendipity.internal.application.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.util.DateUtils;

public class ContainerSession implements Serializable {

    private static final long serialVersionUID = -4524305719802075304L;

    /**
     * The only private field; it changes only through the constructor or setSessionId.
     */
    @SerializedName("session_id")
    private String sessionId;

    @SerializedName("activity_name")
    public String activityName;

    @SerializedName("fragment_name")
    public String fragmentName;

    @SerializedName("activity_hash")
    public int activityHash;

    /**
     * Read as a pair with offset; toString formats them together, so update both when either
     * changes.
     */
    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("started")
    public boolean started;

    @SerializedName("offset")
    public long offset;

    /**
     * Leaves strings null, numbers 0 and started false, for code that fills the fields afterwards.
     */
    public ContainerSession() {

    }

    /**
     * Parameter order differs from field order: offset comes before started, so callers pass (...,
     * timestamp, offset, started).
     */
    public ContainerSession(final String sessionId,
                            final String activityName,
                            final String fragmentName,
                            final int activityHash,
                            final long timestamp,
                            final long offset,
                            final boolean started) {
        this.sessionId = sessionId;
        this.activityName = activityName;
        this.fragmentName = fragmentName;
        this.activityHash = activityHash;
        this.timestamp = timestamp;
        this.started = started;
        this.offset = offset;
    }

    public int getActivityHash() {
        return activityHash;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    public long getOffset() {
        return offset;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isStarted() {
        return started;
    }

    public void setActivityHash(final int activityHash) {
        this.activityHash = activityHash;
    }

    public void setActivityName(final String activityName) {
        this.activityName = activityName;
    }

    public void setFragmentName(final String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public void setOffset(final long offset) {
        this.offset = offset;
    }

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStarted(final boolean started) {
        this.started = started;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // activityHash is wrapped in quotes even though it is an int, printing for example
        // activityHash='42'.
        return "ContainerSession{" +
                "sessionId='" + sessionId + '\'' +
                ", activityName='" + activityName + '\'' +
                ", fragmentName='" + fragmentName + '\'' +
                ", activityHash='" + activityHash + '\'' +
                ", timestamp=" + DateUtils.formatWithOffset(timestamp, offset) +
                ", offset=" + offset +
                ", started=" + started +
                '}';
    }

}
