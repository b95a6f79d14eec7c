package app.util;

import java.util.concurrent.TimeUnit;

/**
 * Configuration related constants.
 */
public abstract class Config {

    // 90 days in milliseconds
    public static final long MAX_AGE_MILLIS = TimeUnit.MILLISECONDS.convert(90, TimeUnit.DAYS);
    // one hour in milliseconds
    public static final long HOUR_MILLIS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
    // 21 days in milliseconds
    private static final long MAX_PROFILING_DELAY_MILLIS = TimeUnit.MILLISECONDS.convert(21, TimeUnit.DAYS);
    // 84 days in milliseconds
    private static final long MAX_PROFILE_AGE_MILLIS = TimeUnit.MILLISECONDS.convert(84, TimeUnit.DAYS);

    /**
     * Whole-number radii; Math.round on an int literal leaves 1500 and 15000 unchanged.
     */
    public static final int SMALL_RADIUS = Math.round(1500);
    public static final int LARGE_RADIUS = Math.round(15000);

    /**
     * POIs are fetched again once the user is this many metres from where they were last fetched.
     */
    public static final float POI_UPDATE_DISTANCE = SMALL_RADIUS;
}
