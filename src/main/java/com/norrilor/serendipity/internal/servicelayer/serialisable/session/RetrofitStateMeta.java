/*
 * Wraps the single detected_by value that RetrofitState sends as its metadata, so the JSON carries
 * it nested under metadata rather than as a field of the state itself.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.session;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetrofitStateMeta implements Serializable {

    private static final long serialVersionUID = -5884102916059314845L;

    /**
     * Null when built with the no-argument constructor or when the key is absent from the JSON.
     */
    @SerializedName("detected_by")
    private String detectedBy;

    public RetrofitStateMeta() {
    }

    public RetrofitStateMeta(String detectedBy) {
        this.detectedBy = detectedBy;
    }

    public String getDetectedBy() {
        return detectedBy;
    }

    public void setDetectedBy(String detectedBy) {
        this.detectedBy = detectedBy;
    }

    @Override
    public String toString() {
        return "RetrofitStateMeta{" + "detectedBy='" + detectedBy + '\'' + '}';
    }

}
