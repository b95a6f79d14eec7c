/*
 * Holds the TeapotExpiryTask that started initialisation; checkInitError casts its argument to
 * FrameworkInitialisationError, so another type throws ClassCastException and null throws
 * NullPointerException.
 */
package startup;

import com.norrilor.serendipity.internal.servicelayer.enums.FrameworkInitialisationError;

public final class InitErrorHandler {

    public final TeapotExpiryTask initTask;

    public InitErrorHandler(TeapotExpiryTask initTask) {
        this.initTask = initTask;
    }

    public static void checkInitError(Object initError) {
        FrameworkInitialisationError error = (FrameworkInitialisationError) initError;
        error.ordinal();
    }
}
