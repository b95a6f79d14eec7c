// Stand-in for ExoPlayer 2's BaseMediaSource (not served by any reachable registry): shared by the stand-in sources; opens the URI to check it.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseMediaSource implements MediaSource {

    private final MediaItem mediaItem;
    private final DataSource.Factory dataSourceFactory;
    private final List<EventListener> eventListeners = new CopyOnWriteArrayList<>();

    protected BaseMediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener listener) {
        eventListeners.add(new EventListener(handler, listener));
    }

    /**
     * http(s) URIs are opened (and closed again) with a DataSource from the factory, reporting
     * onLoadStarted and, on success, onLoadCompleted with the response headers. Other schemes are
     * accepted without opening. With no factory an http(s) URI fails.
     */
    @Override
    public void checkReachable() throws IOException {
        Uri uri = mediaItem.playbackProperties.uri;
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return;
        }
        if (dataSourceFactory == null) {
            throw new IOException("No DataSource.Factory to load " + uri);
        }
        report(false, new LoadEventInfo(uri, Collections.emptyMap()));
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            dataSource.open(new DataSpec(uri));
            Uri loaded = dataSource.getUri() != null ? dataSource.getUri() : uri;
            Map<String, List<String>> headers = dataSource.getResponseHeaders();
            report(true, new LoadEventInfo(loaded, headers));
        } finally {
            dataSource.close();
        }
    }

    private void report(boolean completed, LoadEventInfo info) {
        for (EventListener entry : eventListeners) {
            MediaSourceEventListener listener = entry.listener;
            entry.handler.post(() -> {
                if (completed) {
                    listener.onLoadCompleted(0, new MediaPeriodId(), info, new MediaLoadData());
                } else {
                    listener.onLoadStarted(0, new MediaPeriodId(), info, new MediaLoadData());
                }
            });
        }
    }

    private static final class EventListener {

        final Handler handler;
        final MediaSourceEventListener listener;

        EventListener(Handler handler, MediaSourceEventListener listener) {
            this.handler = handler;
            this.listener = listener;
        }
    }
}
