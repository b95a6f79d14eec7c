/*
 * Supplies string constants used as media ids and adds them to those inherited from MediaIDHelper.
 * Every value here is distinct, and none contains the '|' separator that BauerMetaDataHelper puts
 * into item media ids.
 */
package com.bratebex.listen.androidautoutils;

import com.renvolia.framework.androidauto.MediaIDHelper;

public class CyroLioIDHelper extends MediaIDHelper {

    public static final String MEDIA_ID_HOME = "__HOME__";

    public static final String MEDIA_ID_LISTEN_AGAIN = "__LISTEN_AGAIN__";

    public static final String MEDIA_ID_CONTINUE = "__CONTINUE__";

    public static final String MEDIA_ID_FOLLOWING = "__FOLLOWING__";

    public static final String MEDIA_ID_BOOKMARKS = "__BOOKMARKS__";

    public static final String MEDIA_ID_LOCATIONS = "__LOCATIONS__";
    public static final String MEDIA_ID_REGIONS = "__REGIONS__";
    public static final String MEDIA_ID_ALL_STATIONS = "__ALL_STATIONS__";
    public static final String MEDIA_ID_MORE_STATIONS = "__MORE_STATIONS__";
    public static final String MEDIA_ID_LAST_PLAYED_STATION = "__LAST_PLAYED_STATION__";
    public static final String MEDIA_ID_MY_LIST = "__MY_LIST__";

    public static final String MEDIA_ID_BOXSET = "__BOXSET__";
    public static final String MEDIA_ID_PODCASTS = "__PODCASTS__";
    public static final String MEDIA_ID_SHOWS = "__SHOWS__";
    public static final String MEDIA_ID_AUDIBLES = "__AUDIBLES__";

    /**
     * This value begins with three underscores, so it differs from any "__STATION..." prefix;
     * match it exactly.
     */
    public static final String MEDIA_ID_STATION = "___STATION__";
    /**
     * Differs from MEDIA_ID_ALL_STATIONS only by the trailing S, so compare ids with equals rather
     * than startsWith.
     */
    public static final String MEDIA_ID_ALL_STATION = "__ALL_STATION__";

}
