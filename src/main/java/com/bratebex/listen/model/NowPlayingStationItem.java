/*
 * Pairs a station code with its current track and its on-air show.
 */
package com.bratebex.listen.model;

public class NowPlayingStationItem {
    public String stationCode;
    public NowPlayingItem stationNowPlaying;
    public OnAirItem stationOnAir;

    public NowPlayingStationItem() {
    }
}
