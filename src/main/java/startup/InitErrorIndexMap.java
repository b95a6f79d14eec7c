/*
 * Builds a lookup table from FrameworkInitialisationError ordinals to the codes 1 to 5, sized to
 * the enum's constant count so that any ordinal is a valid index.
 */
package startup;

import com.norrilor.serendipity.internal.servicelayer.enums.FrameworkInitialisationError;

public abstract class InitErrorIndexMap {

    /**
     * Constants not listed below, and any whose assignment was skipped, keep the default 0, so 0
     * means no mapped code.
     */
    public static final int[] idxMap = new int[FrameworkInitialisationError.values().length];

    // Each entry is skipped when its enum constant is missing at runtime
    static {
        try {
            // For example, TEAPOT always maps to 1 and TCF_FAIL to 5, whatever their ordinals
            // happen to be.
            idxMap[FrameworkInitialisationError.TEAPOT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            idxMap[FrameworkInitialisationError.AUTHENTICATION_FAIL.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            idxMap[FrameworkInitialisationError.REGISTER_FAIL.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            idxMap[FrameworkInitialisationError.GET_CONFIG_FAIL.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            idxMap[FrameworkInitialisationError.TCF_FAIL.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
    }

}
