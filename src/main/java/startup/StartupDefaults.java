/*
 * Holds one shared integer default, DEFAULT_VALUE, fixed at 0.
 */
package startup;

public final class StartupDefaults {

    public static final int DEFAULT_VALUE = 0;
}
