package app.util;

import androidx.annotation.Nullable;

/**
 * Encapsulates needed logic for objects
 * to handle with {@link String}s.
 *
 */
public abstract class StringUtils {

    /**
     * Whether or not a given {@code value} can be
     * considered to be a non-null, non-blank
     * {@link String} object.
     *
     * @param value the {@link String} to check
     *
     * @return true for non-null, non-blank {@link String}, false otherwise
     */
    public static boolean isNotBlank(@Nullable final String value) {
        // Trimming makes whitespace-only strings count as blank, so "  " returns false.
        return ((value != null) && (!value.trim().isEmpty()));
    }
}
