/*
 * Builds and searches MediaSessionCompat queues. convertToQueue numbers items 0, 1, 2 and so on,
 * in iteration order, as their queue IDs. The two getMusicIndexOnQueue overloads find a position
 * by media ID or by queue ID and return -1 on a miss. isIndexPlayable rejects that -1.
 * QueueWrapper pairs a queue with a media ID.
 */
package com.renvolia.framework.androidauto;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to help on queue related tasks.
 */
public class QueueHelper {

    private static final String TAG = "QueueHelper";

    /**
     * Returns the position of the first item whose description media ID equals mediaID. mediaID
     * must not be null because equals is called on it. Items with a null ID simply never match.
     */
    public static final int getMusicIndexOnQueue(Iterable<MediaSessionCompat.QueueItem> queue,
                                                 String mediaID) {
        int index = 0;
        for (MediaSessionCompat.QueueItem item : queue) {
            if (mediaID.equals(item.getDescription().getMediaId())) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * For a queue built by convertToQueue, the queue ID equals the position, so queueId 3 returns
     * 3. Queues numbered any other way rely on the scan.
     */
    public static final int getMusicIndexOnQueue(Iterable<MediaSessionCompat.QueueItem> queue,
                                                 long queueId) {
        int index = 0;
        for (MediaSessionCompat.QueueItem item : queue) {
            if (queueId == item.getQueueId()) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Keeps each track's own media ID unchanged, unlike the overload below.
     */
    public static final ArrayList<MediaSessionCompat.QueueItem> convertToQueue(
            Iterable<MediaMetadataCompat> tracks) {
        ArrayList<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        int count = 0;
        for (MediaMetadataCompat track : tracks) {
            MediaMetadataCompat metaData = track;
            queue.add(new MediaSessionCompat.QueueItem(metaData.getDescription(), count++));
        }
        return queue;
    }

    public static List<MediaSessionCompat.QueueItem> convertToQueue(Iterable<MediaMetadataCompat> mediaMetadata,
                                                              String hierarchyAwareMediaID) {
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        int count = 0;
        // Each track is rebuilt with its media ID under the given one, as MetaDataHelper builds
        // playable items, before its description is taken. Queue IDs again start at 0.
        for (MediaMetadataCompat track : mediaMetadata) {

            // With hierarchyAwareMediaID "genres/rock" and track ID "42", the queued item's media
            // ID becomes "genres/rock/|42".
            MediaMetadataCompat currentMediaMetadata = new MediaMetadataCompat.Builder(track)
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, MediaIDHelper.createTrackMediaID(
                            hierarchyAwareMediaID, track.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)))
                    .build();

            MediaSessionCompat.QueueItem item = new MediaSessionCompat.QueueItem(
                    currentMediaMetadata.getDescription(), count++);
            queue.add(item);
        }
        return queue;

    }

    /**
     * False for a null queue and for any index outside 0 to size - 1. This includes the -1 that
     * getMusicIndexOnQueue returns when nothing matches.
     */
    public static final boolean isIndexPlayable(int index, List<MediaSessionCompat.QueueItem> queue) {
        return (queue != null && index >= 0 && index < queue.size());
    }

    /**
     * Holds a playing queue together with a media ID. The constructor and the setter store the
     * given list itself, so later changes to that list show through getPlayingQueue.
     */
    public static class QueueWrapper {
        private ArrayList<MediaSessionCompat.QueueItem> mPlayingQueue;
        private String mediaId;

        public QueueWrapper() {

        }

        public QueueWrapper(String mediaId, ArrayList<MediaSessionCompat.QueueItem> playingQueue) {
            this.mediaId = mediaId;
            this.mPlayingQueue = playingQueue;
        }

        public String getMediaId() {
            return mediaId;
        }

        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
        }

        public ArrayList<MediaSessionCompat.QueueItem> getPlayingQueue() {
            return mPlayingQueue;
        }

        public void setPlayingQueue(ArrayList<MediaSessionCompat.QueueItem> playingQueue) {
            this.mPlayingQueue = playingQueue;
        }
    }
}
