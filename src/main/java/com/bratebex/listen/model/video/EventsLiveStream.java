/*
 * Serializable record for one live stream of an event, kept in a list on VideoEventItem. Its
 * fields are public and set directly, and toString prints every field, including the nested
 * assets.
 */
package com.bratebex.listen.model.video;

import java.io.Serializable;

public class EventsLiveStream implements Serializable {

    private static final String TAG = EventsLiveStream.class.getSimpleName();

    public int id;
    public int eventId;
    public String orientation;
    public String name;
    public boolean broadcasting;
    /**
     * VideoEventItem.getVideoUrl skips streams whose assets are null and takes hls from the first
     * stream that has assets.
     */
    public EventsAsset assets;

    @Override
    public String toString() {
        return "EventsLiveStream{" +
                "id=" + id +
                ", eventId=" + eventId +
                ", orientation='" + orientation + '\'' +
                ", name='" + name + '\'' +
                ", broadcasting=" + broadcasting +
                ", assets=" + assets +
                '}';
    }
}
