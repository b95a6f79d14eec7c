/*
 * Turns media metadata into browsable, playable items for a media browser and builds metadata
 * records. Both item builders give each track a media ID under the current category using
 * MediaIDHelper.createTrackMediaID, then take its description, so the ID sent back later carries
 * the category path. squareBitmap pads artwork to a square. The metadata factories differ only in
 * which standard keys they fill.
 */
package com.renvolia.framework.androidauto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class to help on metadata related tasks.
 */
public class MetaDataHelper {
    public static String MUSIC_TYPE_OD = "OD";
    public static String MUSIC_TYPE_LIVE = "LIVE";

    /**
     * Returns null for a null map and an empty list for an empty map. Item order follows the
     * HashMap's iteration order, not insertion order.
     */
    public static List<MediaBrowserCompat.MediaItem> createPlayableItemsList(HashMap<String, MediaMetadataCompat> music, String currentCategoryId){
        if (music == null)
            return null;

        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();

        for (Map.Entry<String, MediaMetadataCompat> entry: music.entrySet()) {
            MediaMetadataCompat mediaMetadata = entry.getValue();

            // For category "genres/rock" and stored ID "42" this gives "genres/rock/|42". The map
            // key is never used, only the ID held inside the metadata.
            String hierarchyAwareMediaID = MediaIDHelper.createTrackMediaID(
                    currentCategoryId, mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));

            // A new metadata object is built from the stored one instead of changing it, so the
            // entry in the map keeps its plain ID.
            MediaMetadataCompat copy = new MediaMetadataCompat.Builder(mediaMetadata)
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, hierarchyAwareMediaID)
                    .build();

            MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(copy.getDescription(),
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);

            items.add(item);
        }

        return items;
    }

    /**
     * Single-item form of createPlayableItemsList with the same ID rewrite. Null metadata gives
     * null.
     */
    public static MediaBrowserCompat.MediaItem createPlayableItem(MediaMetadataCompat mediaMetadata, String currentCategoryId){
        if (mediaMetadata == null)
            return null;

        String hierarchyAwareMediaID = MediaIDHelper.createTrackMediaID(
                currentCategoryId, mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));

        MediaMetadataCompat copy = new MediaMetadataCompat.Builder(mediaMetadata)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, hierarchyAwareMediaID)
                .build();

        return new MediaBrowserCompat.MediaItem(copy.getDescription(),
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Pads a bitmap to a white max-by-max square and centres it along its shorter side. For a
     * 200x100 bitmap, max is 200 and the image is drawn at y = (200 - 100) / 2 = 50. The offset
     * uses integer division, so an odd difference rounds down. A square input takes the first
     * branch and is drawn at offset 0.
     */
    public static Bitmap squareBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;

        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int min = Math.min(bitmap.getWidth(), bitmap.getHeight());

        Bitmap out = Bitmap.createBitmap(max,max, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        if (bitmap.getHeight() == min)
            canvas.drawBitmap(bitmap, 0f, (max - bitmap.getHeight()) / 2, null);
        else
            canvas.drawBitmap(bitmap, (max - bitmap.getWidth()) / 2, 0f, null);
        return out;
    }

    /**
     * Fills media ID, duration, display icon, album art URI and title. The overload below adds the
     * album.
     */
    public static MediaMetadataCompat createMediaMetaData(String mediaId, long duration, Bitmap bitmapIcon, String albumArtUri, String title) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapIcon)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, albumArtUri)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .build();
    }

    public static MediaMetadataCompat createMediaMetaData(String mediaId, String album, long duration, Bitmap bitmapIcon, String albumArtUri, String title) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapIcon)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, albumArtUri)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .build();
    }

    /**
     * Same keys as the album overload of createMediaMetaData except the display icon bitmap, which
     * is left out.
     */
    public static MediaMetadataCompat createNowPlayingMediaMetaData(String mediaId, String album, long duration, String albumArtUri, String title) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, albumArtUri)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .build();
    }
}
