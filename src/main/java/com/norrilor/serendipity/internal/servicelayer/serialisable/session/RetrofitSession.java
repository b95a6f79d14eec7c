/*
 * Holds one active period, whose start and end times Gson writes under active_start_time and
 * active_end_time, alongside two session ids kept only in memory. The ids are transient, so both
 * Gson, which skips transient fields by default, and Java serialization drop them, and any
 * deserialised instance has them null. toString prints all four fields for logging.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.session;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetrofitSession implements Serializable {

    private static final long serialVersionUID = -5666600195275957541L;

    /**
     * Exists only on the live object and is null after any round trip through Gson or Java
     * serialization.
     */
    public transient String sessionIdStart;

    @SerializedName("active_start_time")
    private String activeStartTime;

    public transient String sessionIdEnd;

    @SerializedName("active_end_time")
    private String activeEndTime;

    public RetrofitSession() {
    }

    /**
     * Takes the two ids first and then the two times, unlike the field order, where each id comes
     * before its time.
     */
    public RetrofitSession(String sessionIdStart, String sessionIdEnd, String activeStartTime, String activeEndTime) {
        this.sessionIdStart = sessionIdStart;
        this.sessionIdEnd = sessionIdEnd;
        this.activeStartTime = activeStartTime;
        this.activeEndTime = activeEndTime;
    }

    public String getActiveEndTime() {
        return activeEndTime;
    }

    public String getActiveStartTime() {
        return activeStartTime;
    }

    public String getSessionIdEnd() {
        return sessionIdEnd;
    }

    public String getSessionIdStart() {
        return sessionIdStart;
    }

    public void setActiveEndTime(String activeEndTime) {
        this.activeEndTime = activeEndTime;
    }

    public void setActiveStartTime(String activeStartTime) {
        this.activeStartTime = activeStartTime;
    }

    public void setSessionIdEnd(String sessionIdEnd) {
        this.sessionIdEnd = sessionIdEnd;
    }

    public void setSessionIdStart(String sessionIdStart) {
        this.sessionIdStart = sessionIdStart;
    }

    @Override
    public String toString() {
        return "RetrofitSession{" + "sessionIdStart='" + sessionIdStart + '\'' + ", sessionIdEnd='" + sessionIdEnd + '\'' +
                ", activeStartTime='" + activeStartTime + '\'' + ", activeEndTime='" + activeEndTime + '\'' + '}';
    }

}
