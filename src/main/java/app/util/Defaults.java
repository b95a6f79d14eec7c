/*
 * Holds two integer constants, both zero, in an abstract class.
 */
package app.util;

public abstract class Defaults {

    public static final int defaultValue = 0;

    public static final int MEASUREMENT_LEVEL = 0;
}
