/*
 * Record of one media consumption event, kept for sorting and Java serialization. It holds ids for
 * the event and the asset (plain and safe forms), an action and delivery from Consumption,
 * playhead position, asset duration, timestamp with offset and JSON metadata. All fields except
 * metaData and casting are final, and only casting has a setter. metaData is transient, so
 * writeObject and readObject carry it as its JSON text after the default fields. compareTo orders
 * instances by timestamp, oldest first.
 */
package com.norrilor.serendipity.internal.consumption.model;

import com.norrilor.serendipity.api.consumption.Consumption;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import app.util.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerConsumption implements Serializable, Comparable<ContainerConsumption> {
    private static final long serialVersionUID = 5321356125886248169L;
    private final Consumption.Action action;
    private final Consumption.Delivery delivery;
    /**
     * Skipped by defaultWriteObject; writeObject and readObject carry it separately as a string.
     */
    private transient JSONObject metaData;
    private final long mediaAssetDuration;
    private final String mediaAssetId;
    private final long offset;
    private final long playHeadPosition;
    private final String safeMediaAssetId;
    private final long timestamp;
    private final String consumptionId;
    /**
     * Not a constructor argument, so it starts false; it is written by the default serialization.
     */
    private boolean casting;

    public ContainerConsumption(final String consumptionId,
                                final String mediaAssetId,
                                final String safeMediaAssetId,
                                final Consumption.Action action,
                                final Consumption.Delivery delivery,
                                final long timestamp,
                                final long offset,
                                final long playHeadPosition,
                                final long mediaAssetDuration,
                                final JSONObject metaData) {
        this.consumptionId = consumptionId;
        this.mediaAssetId = mediaAssetId;
        this.safeMediaAssetId = safeMediaAssetId;
        this.action = action;
        this.delivery = delivery;
        this.timestamp = timestamp;
        this.offset = offset;
        this.playHeadPosition = playHeadPosition;
        this.mediaAssetDuration = mediaAssetDuration;
        // A null argument becomes an empty JSONObject, which writeObject relies on because it
        // calls metaData.toString().
        this.metaData = metaData == null ? new JSONObject() : metaData;
    }

    public Consumption.Action getAction() {
        return action;
    }

    public String getConsumptionId() {
        return consumptionId;
    }

    public Consumption.Delivery getDelivery() {
        return delivery;
    }

    public long getMediaAssetDuration() {
        return mediaAssetDuration;
    }

    public String getMediaAssetId() {
        return mediaAssetId;
    }

    /**
     * Returns the stored object itself, so caller edits persist and are included when the object
     * is serialized.
     */
    public JSONObject getMetaData() {
        return metaData;
    }

    public long getOffset() {
        return offset;
    }

    public long getPlayHeadPosition() {
        return playHeadPosition;
    }

    public String getSafeMediaAssetId() {
        return safeMediaAssetId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isCasting() {
        return casting;
    }

    public void setCasting(boolean casting) {
        this.casting = casting;
    }

    /**
     * Default fields are written first, then the metadata string; readObject must read them back
     * in this same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(metaData.toString());
    }

    /**
     * Restores the default fields, then reparses the metadata string. A JSONException is rethrown
     * as InvalidObjectException, so callers see a serialization failure rather than a JSON one.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            metaData = new JSONObject((String) in.readObject());
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

    /**
     * Compares timestamps only, using Long.compare so no subtraction can overflow. For example,
     * 1000 against 2000 gives a negative value. Two different events with equal timestamps compare
     * as 0, so a sorted set would keep only one of them.
     */
    @Override
    public int compareTo(ContainerConsumption o) {
        return Long.compare(timestamp, o.timestamp);
    }

    @Override
    public String toString() {
        // Formats the timestamp as a Date with ISO_DATE_TIME_OFFSET without passing offset to the
        // formatter; offset is printed on its own.
        return "ContainerConsumption{" +
                "consumptionId='" + consumptionId + '\'' +
                ", mediaAssetId='" + mediaAssetId + '\'' +
                ", safeMediaAssetId='" + safeMediaAssetId + '\'' +
                ", action=" + action +
                ", delivery=" + delivery +
                ", metaData=" + metaData +
                ", playHeadPosition=" + playHeadPosition +
                ", mediaAssetDuration=" + mediaAssetDuration +
                ", timestamp=" + DateUtils.ISO_DATE_TIME_OFFSET.format(new Date(timestamp)) +
                ", offset=" + offset +
                ", casting=" + casting +
                '}';
    }
}
