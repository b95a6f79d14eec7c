package com.renvolia.framework.androidauto;

/**
 * Utility class to help on media ID related tasks.
 */
public class MediaIDHelper {
    private static final String TAG = "MediaIDHelper";
    public static final String MEDIA_ID_ROOT = "__ROOT__";

    /**
     * Create a String value that represents a playable item.
     *
     */
    public static final String createTrackMediaID(
            String categoryMediaID, String musicID) {
        // Joins with "/|". The '|' marks where the playable part starts, and the extract methods
        // split on it. For example, "cat" and "42" give "cat/|42". A null argument becomes the
        // text "null".
        return categoryMediaID + "/|" + musicID;
    }

    /**
     * Create a String value that represents a browse category.
     *
     */
    public static final String createBrowseCategoryMediaID(
            String parentID, String childID) {
        // Plain '/' join with no '|', so the extract methods treat the result as a category. For
        // example, "root" and "news" give "root/news".
        return parentID + "/" + childID;
    }

    /**
     * Extracts musicID from a playable item's mediaID.
     * <p/>
     * A playable item's mediaID is (typically) a combination of:
     * the category ID it belongs to and its own musicID.
     */
    public static final String extractMusicIDFromMediaID(String mediaID) {
        // Splits on every '|'. An ID with no '|' yields one segment and so returns null.
        String[] segments = mediaID.split("\\|");
        if (segments.length > 1) {
            // Returns the segment just before the last '|'.
            return segments[segments.length - 2];
        } else {
            return null;
        }
    }

    /**
     * Extracts the music type from a playable item's mediaID.
     */
    public static final String extractMusicTypeFromMediaID(String mediaID) {
        String[] segments = mediaID.split("\\|");
        if (segments.length > 1) {
            // Returns the text after the last '|'. Java's split drops trailing empty strings, so a
            // trailing '|' does not yield an empty type.
            return segments[segments.length - 1];
        } else {
            return null;
        }
    }

    /**
     * Returns {mediaID, null} for IDs starting with '/'. Otherwise it returns the parent category
     * plus the rest. The array may hold one element when the ID has no '/'.
     */
    public static final String[] extractBrowseCategoryFromMediaID(String mediaID) {
        if (mediaID.indexOf('/') == 0) {
            return new String[]{mediaID, null};
        } else {
            String[] segments = null;
            if (mediaID.indexOf('|') >= 0)
                segments = mediaID.split("\\|");
            // Only exactly one '|' counts as a track ID. Zero or several '|', or a trailing one
            // (split drops the empty tail), fall back to splitting on the first '/'.
            if (segments == null || segments.length != 2) {
                // get category based on the selected item
                segments = mediaID.split("/", 2);
            } else {
                // get the parent category
                if (segments[0] != null && segments[0].length() > 0) {
                    int index = segments[0].lastIndexOf("/");
                    if (index != -1) {
                        // Strips the trailing "/" segment. For example, "root/cat/|track" gives
                        // ["root/cat", "track"].
                        segments[0] = segments[0].substring(0, index);
                    }
                }
            }
            return segments;
        }
    }
}
