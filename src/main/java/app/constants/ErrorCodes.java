/*
 * Declares integer result codes; zero denotes success.
 */
package app.constants;

public abstract class ErrorCodes {
    public static final int SUCCESS = 0;
}
