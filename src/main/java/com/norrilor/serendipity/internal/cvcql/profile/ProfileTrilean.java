package com.norrilor.serendipity.internal.cvcql.profile;

/**
 * Three-valued result of evaluating a profile: belongs, does not belong, or not known yet.
 */
public enum ProfileTrilean {
    TRUE,
    FALSE,
    INDETERMINATE;

    /**
     * The number stored in the profile table's belongs column: 1 true, 0 false, -1 indeterminate.
     */
    public static int getProfileTrilean(ProfileTrilean trilean) {
        if (trilean == TRUE) {
            return 1;
        }
        return trilean == FALSE ? 0 : -1;
    }

    /**
     * Reads a stored belongs number back.
     */
    public static ProfileTrilean getProfileTrilean(int stored) {
        if (stored == 1) {
            return TRUE;
        }
        return stored == 0 ? FALSE : INDETERMINATE;
    }
}
