// Stand-in for ExoPlayer 2's Timeline (not served by any reachable registry): empty, or one window describing the current source.
package com.google.android.exoplayer2;

public final class Timeline {

    static final Timeline EMPTY = new Timeline(null);

    private final Window window;

    private Timeline(Window window) {
        this.window = window;
    }

    /** One window of the given duration; an unknown duration (C.TIME_UNSET) means a live, unseekable window. */
    static Timeline singleWindow(long durationUs) {
        Window window = new Window();
        window.durationUs = durationUs;
        window.isDynamic = durationUs == C.TIME_UNSET;
        window.isSeekable = durationUs != C.TIME_UNSET;
        return new Timeline(window);
    }

    public boolean isEmpty() {
        return window == null;
    }

    /** Copies window {@code windowIndex} into {@code out}; throws IndexOutOfBoundsException if there is no such window. */
    public Window getWindow(int windowIndex, Window out) {
        if (window == null || windowIndex != 0) {
            throw new IndexOutOfBoundsException("No window " + windowIndex);
        }
        out.defaultPositionUs = window.defaultPositionUs;
        out.windowStartTimeMs = window.windowStartTimeMs;
        out.presentationStartTimeMs = window.presentationStartTimeMs;
        out.durationUs = window.durationUs;
        out.isDynamic = window.isDynamic;
        out.isSeekable = window.isSeekable;
        return out;
    }

    public static final class Window {

        public long defaultPositionUs;
        public long windowStartTimeMs = C.TIME_UNSET;
        public long presentationStartTimeMs = C.TIME_UNSET;
        long durationUs = C.TIME_UNSET;
        boolean isDynamic;
        boolean isSeekable;

        public long getDurationMs() {
            return durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs / 1000;
        }
    }
}
