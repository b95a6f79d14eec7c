package com.bratebex.listen.controller.activity;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import com.bratebex.listen.R;
import com.bratebex.listen.model.video.EventsVideo;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.utils.AnalyticsManager;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

/**
 * Plays an event's live stream (extra videoEventItem) or one of its highlights (extra
 * videoHighlightItem) full screen. Live audio stops first. The screen closes with RESULT_OK when
 * the video ends or the user leaves it, and with RESULT_CANCELED when it cannot play.
 */
public class VideoPlayerActivity extends ListenActivity {

    private ExoPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        if (app == null || !app.frameworkInitialised) return;

        String url = null;
        String title = null;
        VideoEventItem videoEventItem = (VideoEventItem) getIntent().getSerializableExtra("videoEventItem");
        EventsVideo videoHighlightItem = (EventsVideo) getIntent().getSerializableExtra("videoHighlightItem");
        if (videoEventItem != null) {
            url = videoEventItem.getVideoUrl();
            title = videoEventItem.getTitle();
        } else if (videoHighlightItem != null && videoHighlightItem.assets != null) {
            url = videoHighlightItem.assets.hls;
            title = videoHighlightItem.title;
        }
        if (url == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        AnalyticsManager.getInstance().sendEvent("event", "play_video", title, 1);

        if (listenApp.isPlaying()) listenApp.stopStreaming();
        if (listenApp.isOnDemandPlaying()) listenApp.pauseResumeOnDemand();

        player = new ExoPlayer.Builder(this).build();
        player.setVideoSurfaceView((SurfaceView) findViewById(R.id.viePlayer));
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                View prgBuffering = findViewById(R.id.prgBuffering);
                if (prgBuffering != null) prgBuffering.setVisibility(playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
                if (playbackState == Player.STATE_ENDED) close(RESULT_OK);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                displayErrorMessage(listenApp.getLanguageString("stream_error"));
                close(RESULT_CANCELED);
            }
        });
        player.setMediaItem(MediaItem.fromUri(url));
        player.setPlayWhenReady(true);
        player.prepare();

        View btnClose = findViewById(R.id.btnClose);
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(RESULT_OK);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        close(RESULT_OK);
    }

    private void close(int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
