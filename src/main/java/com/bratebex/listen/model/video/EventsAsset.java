/*
 * Serializable holder for one set of media links as public string fields. EventsVideo reads its
 * hls and thumbnail values, VideoEventItem reads hls through EventsLiveStream, and toString prints
 * all four.
 */
package com.bratebex.listen.model.video;

import java.io.Serializable;

public class EventsAsset implements Serializable {

    private static final String TAG = EventsAsset.class.getSimpleName();

    public String hls;
    public String iframe;
    public String player;
    public String thumbnail;

    @Override
    public String toString() {
        return "EventsAsset{" +
                "hls='" + hls + '\'' +
                ", iframe='" + iframe + '\'' +
                ", player='" + player + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                '}';
    }
}
