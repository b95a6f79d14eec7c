/*
 * Per-day tally of analytics counts. The day of the year is fixed at construction. Each public int
 * counter starts at zero and is changed directly by callers, and toString prints the day and every
 * counter.
 */
package app.container;

public final class ContainerAnalyticsCount {
    /**
     * Stored as given; the class does not check that it lies within a calendar year's range.
     */
    public final int dayOfTheYear;
    public ContainerAnalyticsCount(int dayOfTheYear) {
        this.dayOfTheYear = dayOfTheYear;
    }
    /**
     * Counters are plain fields with no locking or bounds, so each increment is an unsynchronised
     * read-modify-write.
     */
    public int configCount;
    public int poiCount;
    public int authFailCount;
    public int decimationCount;
    public int scheduleFailed;
    public int connectivityScheduleFailed;
    public int activityScheduleFailed;
    public int deviceScheduleFailed;
    public int locationCount;
    public int activityCount;
    public int geofenceCount;
    public int profileCount;

    @Override
    public String toString() {
        return "ContainerAnalyticsCount{" +
                "dayOfTheYear=" + dayOfTheYear +
                ", configCount=" + configCount +
                ", poiCount=" + poiCount +
                ", authFailCount=" + authFailCount +
                ", decimationCount=" + decimationCount +
                ", scheduleFailed=" + scheduleFailed +
                ", connectivityScheduleFailed=" + connectivityScheduleFailed +
                ", activityScheduleFailed=" + activityScheduleFailed +
                ", deviceScheduleFailed=" + deviceScheduleFailed +
                ", locationCount=" + locationCount +
                ", activityCount=" + activityCount +
                ", geofenceCount=" + geofenceCount +
                ", profileCount=" + profileCount +
                '}';
    }
}
