/*
 * Builds MediaMetadataCompat entries for stations and on-demand episodes by composing a media id
 * and a display title, then delegating to the inherited MetaDataHelper factories. Media ids take
 * the form "<id>|<type>" or "<id>&<extra>|<type>", with MUSIC_TYPE_LIVE for stations and
 * MUSIC_TYPE_OD for episodes. Premium content is marked by prefixing CROWN to the title. Each
 * overload returns null for a null item.
 */
package com.bratebex.listen.androidautoutils;

import android.support.v4.media.MediaMetadataCompat;

import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.renvolia.framework.androidauto.MetaDataHelper;

public class BauerMetaDataHelper extends MetaDataHelper {

    public static final String CROWN = "👑 ";

    public static MediaMetadataCompat createMediaMetaData(StationItem item, StationListItem parent) {

        if (item == null) {
            return null;
        }

        String title = item.getName();

        if (parent != null && parent.isPremium()) {
            title = CROWN + title;
        }

        // For station id 12 the media id is "12|" followed by MUSIC_TYPE_LIVE. CROWN is added only
        // when the parent list is non-null and premium.
        MediaMetadataCompat mediaMetadata = createMediaMetaData(item.getId() + "|" + MUSIC_TYPE_LIVE, 0L, null, item.getLogoUrl(), title);

        return mediaMetadata;
    }

    public static MediaMetadataCompat createMediaMetaData(AudibleOnDemandItem item, ShowItem show) {

        if (item == null) {
            return null;
        }

        // The title reads "<pubDate> | <title>". The premium flag comes from the episode itself,
        // not from the show.
        String title = item.getPubDate() + " | " + item.title;
        if (item.isPremiumOnly) {
            title = CROWN + title;
        }

        // show is dereferenced for its id, so it must be non-null. The subtitle passed on is the
        // item's own show field.
        MediaMetadataCompat mediaMetadata = createNowPlayingMediaMetaData(item.getAnalyticsId() + "&" + show.id + "|" + MUSIC_TYPE_OD, item.show, 0L, item.imageUrl, title);

        return mediaMetadata;
    }

    public static MediaMetadataCompat createMediaMetaData(AudibleItem item, ShowItem show) {

        if (item == null) {
            return null;
        }

        String title = item.getPubDateText() + " | " + item.title;
        if (show.isPremiumOnly) {
            title = CROWN + title;
        }

        // Here show supplies the id, the subtitle and the premium flag, so it must be non-null.
        MediaMetadataCompat mediaMetadata = createNowPlayingMediaMetaData(item.id + "&" + show.id + "|" + MUSIC_TYPE_OD, show.title, 0L, item.getImageUrl(), title);

        return mediaMetadata;
    }


    // Station item
    public static MediaMetadataCompat createMediaMetaData(StationItem item, String extraId) {

        if (item == null) {
            return null;
        }

        // Station id 12 with extraId "abc" gives "12&abc|" followed by MUSIC_TYPE_LIVE. This
        // overload never adds CROWN.
        MediaMetadataCompat mediaMetadata = createMediaMetaData(item.getId() + "&" + extraId + "|" + MUSIC_TYPE_LIVE, 0L, null, item.getLogoUrl(), item.getName());

        return mediaMetadata;
    }

}
