/*
 * Describes one media consumption event: asset id and title, delivery, action, playhead position,
 * asset duration, timestamp and a free-form JSON metadata object. Gson maps it through
 * @SerializedName. Every field is public and has a setter, so it can be filled directly, by
 * setters or by the constructor. consumptionId is local only: neither the constructor nor the JSON
 * sets it, and it has to be assigned through setConsumptionId.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.consumption;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetrofitConsumptionEntity implements Serializable {

    private static final long serialVersionUID = 8477746575960718343L;

    /**
     * Being transient, this field is skipped by Java serialization and, by default, by Gson. It is
     * never sent as JSON and comes back null after Java deserialization.
     */
    public transient String consumptionId;

    @SerializedName("media_delivery")
    public String mediaDelivery;

    @SerializedName("media_asset_identifier")
    public String mediaAssetId;

    /**
     * Held as a long, like mediaAssetDuration, and it stays 0 when the JSON has no
     * play_head_position key.
     */
    @SerializedName("play_head_position")
    public long playHeadPosition;

    @SerializedName("media_action")
    public String mediaAction;

    @SerializedName("media_asset_duration")
    public long mediaAssetDuration;

    /**
     * Kept as a raw Gson JsonObject, so any object structure under "metadata" passes through
     * without a fixed schema.
     */
    @SerializedName("metadata")
    public JsonObject metadata;

    @SerializedName("timestamp")
    public String timestamp;

    @SerializedName("media_asset_title")
    public String mediaAssetTitle;

    public RetrofitConsumptionEntity() {
    }

    /**
     * The constructor leaves consumptionId null; callers that need it must call setConsumptionId
     * afterwards. Its two long parameters, position and duration, are separated by mediaAction, so
     * swapping them by mistake still compiles.
     */
    public RetrofitConsumptionEntity(String mediaDelivery, String mediaAssetId, long playHeadPosition, String mediaAction, long mediaAssetDuration, JsonObject metadata, String timestamp, String mediaAssetTitle) {
        this.mediaDelivery = mediaDelivery;
        this.mediaAssetId = mediaAssetId;
        this.playHeadPosition = playHeadPosition;
        this.mediaAction = mediaAction;
        this.mediaAssetDuration = mediaAssetDuration;
        this.metadata = metadata;
        this.timestamp = timestamp;
        this.mediaAssetTitle = mediaAssetTitle;
    }

    public String getConsumptionId() {
        return consumptionId;
    }

    public String getMediaAction() {
        return mediaAction;
    }

    public long getMediaAssetDuration() {
        return mediaAssetDuration;
    }

    public String getMediaAssetId() {
        return mediaAssetId;
    }

    public String getMediaAssetTitle() {
        return mediaAssetTitle;
    }

    public String getMediaDelivery() {
        return mediaDelivery;
    }

    public JsonObject getMetadata() {
        return metadata;
    }

    public long getPlayHeadPosition() {
        return playHeadPosition;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * This is the only way consumptionId gets a value, and the value is lost on Java serialization
     * and left out of JSON.
     */
    public void setConsumptionId(String consumptionId) {
        this.consumptionId = consumptionId;
    }

    public void setMediaAction(String mediaAction) {
        this.mediaAction = mediaAction;
    }

    public void setMediaAssetDuration(long mediaAssetDuration) {
        this.mediaAssetDuration = mediaAssetDuration;
    }

    public void setMediaAssetId(String mediaAssetId) {
        this.mediaAssetId = mediaAssetId;
    }

    public void setMediaAssetTitle(String mediaAssetTitle) {
        this.mediaAssetTitle = mediaAssetTitle;
    }

    public void setMediaDelivery(String mediaDelivery) {
        this.mediaDelivery = mediaDelivery;
    }

    public void setMetadata(JsonObject metadata) {
        this.metadata = metadata;
    }

    public void setPlayHeadPosition(long playHeadPosition) {
        this.playHeadPosition = playHeadPosition;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
