/*
 * Holds a single shared integer constant named ZERO with value 0.
 */
package app.util;

public abstract class Codes {
    public static final int ZERO = 0;

}
