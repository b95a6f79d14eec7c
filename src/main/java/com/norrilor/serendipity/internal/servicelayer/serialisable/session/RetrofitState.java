/*
 * Turns one ContainerState into the record Gson writes under the timestamp, type, state and
 * metadata keys, and also holds such a record when it is built field by field. The converting
 * constructor formats the timestamp with its offset and wraps the meta value in a
 * RetrofitStateMeta, which nests it under metadata. The state id is transient, so it stays on the
 * object for local use but is left out of both JSON and Java serialization.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.session;

import com.norrilor.serendipity.internal.application.model.ContainerState;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.util.DateUtils;

public class RetrofitState implements Serializable {

    private static final long serialVersionUID = -8784513934884623040L;

    /**
     * Null after deserialisation from JSON or from a Java stream.
     */
    public transient String stateId;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("type")
    private String type;

    @SerializedName("state")
    private boolean state;

    @SerializedName("metadata")
    private RetrofitStateMeta metadata;

    public RetrofitState() {
    }

    /**
     * The argument must not be null, since every line dereferences it. A new RetrofitStateMeta is
     * built on each call, so metadata is never null here even when the meta value itself is.
     */
    public RetrofitState(ContainerState state) {
        this.stateId = state.getStateId();
        // Stores the string that DateUtils.formatWithOffset builds from the state's timestamp and
        // offset, rather than either raw value.
        this.timestamp = DateUtils.formatWithOffset(state.getTimestamp(), state.getOffset());
        this.type = state.getType();
        this.state = state.isState();
        this.metadata = new RetrofitStateMeta(state.getMeta());
    }

    /**
     * Stores metadata exactly as given, so unlike the converting constructor it may be null here.
     */
    public RetrofitState(String stateId, String timestamp, String type, boolean state, RetrofitStateMeta metadata) {
        this.stateId = stateId;
        this.timestamp = timestamp;
        this.type = type;
        this.state = state;
        this.metadata = metadata;
    }

    public RetrofitStateMeta getMetadata() {
        return metadata;
    }

    public String getStateId() {
        return stateId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public boolean isState() {
        return state;
    }

    public void setMetadata(RetrofitStateMeta metadata) {
        this.metadata = metadata;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "RetrofitState{" + "stateId='" + stateId + '\'' + ", timestamp='" + timestamp + '\'' + ", type='" + type + '\'' + ", state=" + state +
                ", metadata=" + metadata + '}';
    }

}
