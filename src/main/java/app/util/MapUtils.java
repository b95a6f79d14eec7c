package app.util;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Encapsulates needed logic for objects
 * to handle with {@link Map}s.
 *
 */
public abstract class MapUtils {

    /**
     * Whether or not a given {@code map} is
     * considered to be a non-null, non-empty
     * {@link Map} object.
     *
     * @param map the {@link Map} to check
     *
     * @return true for non-null, non-empty {@link Map}, false otherwise
     */
    public static boolean isNotEmpty(@Nullable final Map map) {
        // Null is treated the same as an empty map, so callers need no separate null check.
        return ((map != null) && (!map.isEmpty()));
    }
}
