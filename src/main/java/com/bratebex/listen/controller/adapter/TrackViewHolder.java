/*
 * Holds the views of a track row and marks whether that track is playing now. While started, it
 * compares the app's on-demand playback position with the track's start and end every two seconds
 * and shows or hides imgPlaying. setTrack must supply the track before the check does anything,
 * and startNowPlayingTimer must run before any check.
 */
package com.bratebex.listen.controller.adapter;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.TracklistItem;

@SuppressWarnings("unused")
public class TrackViewHolder extends RecyclerView.ViewHolder {
    /**
     * Polling period for the playing indicator, in milliseconds.
     */
    private static final int UPDATE_INTERVAL_MS = 2000;
    ListenMainApplication app = null;
    TracklistItem track = null;
    Handler handler = null;
    RelativeLayout lytRow;
    ImageView imgTrack;
    ImageView imgPlaying;
    TextView txtTitle;
    TextView txtInfo;
    TextView txtDuration;
    FrameLayout lytButton;

    public TrackViewHolder(View view) {
        super(view);
        lytRow = (RelativeLayout) view;
        imgTrack = view.findViewById(R.id.imgTrack);
        imgPlaying = view.findViewById(R.id.imgPlaying);
        txtTitle = view.findViewById(R.id.txtTitle);
        txtInfo = view.findViewById(R.id.txtInfo);
        txtDuration = view.findViewById(R.id.txtDuration);
        lytButton = view.findViewById(R.id.lytButton);
    }

    public void setTrack(TracklistItem track) {
        this.track = track;
    }

    /**
     * Sets app and handler before the first check, because updateNowPlaying uses both and reposts
     * itself through the handler.
     */
    public void startNowPlayingTimer() {
        app = ListenMainApplication.getInstance();
        handler = new Handler();
        handler.postDelayed(nowPlayingTimer, UPDATE_INTERVAL_MS);
        updateNowPlaying();
    }

    public void stopNowPlayingTimer() {
        // Clearing app and handler stops the row from using them after the timer ends;
        // removeCallbacks drops any pending check.
        app = null;
        handler.removeCallbacks(nowPlayingTimer);
        handler = null;
    }

    private Runnable nowPlayingTimer = () -> updateNowPlaying();

    private void updateNowPlaying() {
        if (track != null) {
            long position = app.getOnDemandPosition();
            // Both bounds are exclusive. For a track from 60000 to 120000 ms, a position of 90000
            // shows the indicator, while exactly 60000 or 120000 hides it.
            if (position > track.startPositionMs && position < track.endPositionMs) {
                // Visibility is changed only when it differs, which avoids needless view updates
                // on every poll.
                if (imgPlaying.getVisibility() != View.VISIBLE) imgPlaying.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the indicator's space, so the row layout does
                // not shift.
                if (imgPlaying.getVisibility() != View.INVISIBLE) imgPlaying.setVisibility(View.INVISIBLE);
            }
        }
        // Reposts even when no track is set, so the loop keeps running until stopNowPlayingTimer.
        handler.postDelayed(nowPlayingTimer, UPDATE_INTERVAL_MS);
    }

}
