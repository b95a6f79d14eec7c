package com.norrilor.serendipity.api.consumption;

import org.json.JSONObject;

import java.util.Date;

/**
 * One media consumption event the app reports: what was played, how it was delivered, where the
 * play head stood and when.
 */
public class Consumption {

    public enum Action {
        PLAY,
        PAUSE,
        STOP
    }

    public enum Delivery {
        LIVE,
        ON_DEMAND
    }

    private final String mediaAssetId;
    private final Action action;
    private final Delivery delivery;
    private final long playHeadPosition;
    private final long mediaAssetDuration;
    private final JSONObject metaData;
    private final Date timestamp;
    private boolean casting;

    public Consumption(String mediaAssetId, Action action, Delivery delivery, long playHeadPosition, long mediaAssetDuration, JSONObject metaData) {
        this.mediaAssetId = mediaAssetId;
        this.action = action;
        this.delivery = delivery;
        this.playHeadPosition = playHeadPosition;
        this.mediaAssetDuration = mediaAssetDuration;
        this.metaData = metaData == null ? new JSONObject() : metaData;
        this.timestamp = new Date();
    }

    public String getMediaAssetId() {
        return mediaAssetId;
    }

    public Action getAction() {
        return action;
    }

    public Delivery getDelivery() {
        return delivery;
    }

    public long getPlayHeadPosition() {
        return playHeadPosition;
    }

    public long getMediaAssetDuration() {
        return mediaAssetDuration;
    }

    public JSONObject getMetaData() {
        return metaData;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public boolean isCasting() {
        return casting;
    }

    public void setCasting(boolean casting) {
        this.casting = casting;
    }
}
