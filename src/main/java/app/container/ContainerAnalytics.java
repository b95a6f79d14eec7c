/*
 * Holds one analytics entry as four final fields set by the constructor: an identifier, its
 * serialised payload, a timestamp and an offset. toString prints every field and quotes the two
 * strings.
 */
package app.container;

public final class ContainerAnalytics {
    public ContainerAnalytics(String analyticsId, String serialised, long timestamp, long offset) {
        this.analyticsId = analyticsId;
        this.serialised = serialised;
        this.timestamp = timestamp;
        this.offset = offset;
    }

    public final String analyticsId;
    public final String serialised;
    public final long timestamp;
    public final long offset;

    @Override
    public String toString() {
        return "ContainerAnalytics{" +
                "analyticsId='" + analyticsId + '\'' +
                ", serialised='" + serialised + '\'' +
                ", timestamp=" + timestamp +
                ", offset=" + offset +
                '}';
    }
}
