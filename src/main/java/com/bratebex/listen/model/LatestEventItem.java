/*
 * Value object for one latest event, made of a track, an artist and an epoch-millisecond time.
 * Equality and hashing use all three fields, so two entries with the same track, artist and time
 * compare equal.
 */
package com.bratebex.listen.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class LatestEventItem {

    /**
     * Formats in the JVM's default time zone, so a time of 0 prints as 1970-01-01T00:00:00 only
     * where that zone is UTC.
     */
    private final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	public String track = null;
	public String artist = null;
	public long time = 0; // epoch milliseconds

	@Override
	public String toString() {
		return "LatestEventItem{" +
                "track='" + track + '\'' +
                ", artist='" + artist + '\'' +
                ", time=" + time +
                " [" + FORMAT.format(new Date(time)) + "]" +
                '}';
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LatestEventItem that = (LatestEventItem) o;

        return
                time == that.time &&
                Objects.equals(track, that.track) &&
                Objects.equals(artist, that.artist);
    }

    @Override
    public int hashCode() {
        return Objects.hash(track, artist, time);
    }

}
