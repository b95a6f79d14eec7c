/*
 * Serializable record that ties a link URL to an event, region, app and station.
 * VideoEventItem.getShuttleLinkUrl searches a list of these by appId and stationId to choose which
 * shuttlelinkUrl to return.
 */
package com.bratebex.listen.model.video;

import java.io.Serializable;

public class EventsShuttleLink implements Serializable {

    private static final String TAG = EventsShuttleLink.class.getSimpleName();

    public int id;
    public int eventId;
    public int regionId;
    /**
     * appId and stationId together select a link, and a match on appId alone is the fallback.
     */
    public int appId;
    public int stationId;
    public String shuttlelinkId;
    public String shuttlelinkUrl;

    @Override
    public String toString() {
        return "EventsShuttleLink{" +
                "id=" + id +
                ", eventId=" + eventId +
                ", regionId=" + regionId +
                ", appId=" + appId +
                ", stationId=" + stationId +
                ", shuttlelinkId='" + shuttlelinkId + '\'' +
                ", shuttlelinkUrl='" + shuttlelinkUrl + '\'' +
                '}';
    }
}
