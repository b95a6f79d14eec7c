// Stand-in for the Open Measurement SDK's VastProperties (the OM SDK, carried here under
// com.obleno.omsdk, is not served by any registry): whether the media can be skipped, and from
// when, whether it plays by itself, and its position.
package com.obleno.omsdk.media;

public final class VastProperties {
    private final boolean skippable;
    private final float offset;
    private final boolean autoPlay;
    private final Position position;

    private VastProperties(boolean skippable, float offset, boolean autoPlay, Position position) {
        this.skippable = skippable;
        this.offset = offset;
        this.autoPlay = autoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForSkippableMedia(float offset, boolean autoPlay, Position position) {
        return new VastProperties(true, offset, autoPlay, position);
    }

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean autoPlay, Position position) {
        return new VastProperties(false, 0f, autoPlay, position);
    }

    @Override
    public String toString() {
        return (skippable ? "skippable@" + offset : "nonSkippable") + "," + (autoPlay ? "autoPlay" : "manual") + "," + position;
    }
}
