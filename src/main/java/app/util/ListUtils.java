package app.util;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Encapsulates needed logic for objects
 * to handle with {@link List}s.
 *
 */
public abstract class ListUtils {

    /**
     * Whether or not a given {@code list} is
     * considered to be a non-null, non-empty
     * {@link List} object.
     *
     * @param list the {@link List} to check
     *
     * @return true for non-null, non-empty {@link List}, false otherwise
     */
    public static boolean isNotEmpty(@Nullable final List list) {
        // Null is treated the same as an empty list, so callers need no separate null check.
        return ((list != null) && (!list.isEmpty()));
    }
}
