/*
 * Shows one subscribed show and polls, about once a second, whether the shows feed reports new
 * episodes for it, toggling the new-activity badge. setShow picks the show, startNewActivityTimer
 * begins polling and stopNewActivityTimer ends it; each run of updateNewActivity reposts itself.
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
import com.bratebex.listen.model.ShowItem;

public class SubscriptionViewHolder extends RecyclerView.ViewHolder {

    // views
    RelativeLayout lytRow;
    ImageView imgShow;
    ImageView imgNewActivity;
    ImageView btnDelete;
    TextView txtTitle;
    FrameLayout lytButton;

    // app
    ListenMainApplication app = null;

    // show
    ShowItem show = null;

    public SubscriptionViewHolder(View itemView) {
        super(itemView);

        lytRow = (RelativeLayout)itemView;
        imgShow = (ImageView)itemView.findViewById(R.id.imgShow);
        imgNewActivity = (ImageView)itemView.findViewById(R.id.imgNewActivity);
        btnDelete = (ImageView)itemView.findViewById(R.id.btnDelete);
        txtTitle = (TextView)itemView.findViewById(R.id.txtTitle);
        lytButton = (FrameLayout)itemView.findViewById(R.id.lytButton);

    }

    public void setShow(ShowItem show) {
        this.show = show;
    }

    Handler handler = null;
    private Runnable newActivityTimer = new Runnable() {
        @Override
        public void run() {
            updateNewActivity();
        }
    };

    public void startNewActivityTimer() {
        app = ListenMainApplication.getInstance();
        // The no-argument Handler posts to the calling thread's Looper, so start must be called on
        // a thread that has one, such as the main thread.
        handler = new Handler();
        handler.postDelayed(newActivityTimer, 1000);
        updateNewActivity();
    }

    public void stopNewActivityTimer() {
        app = null;
        // Must follow startNewActivityTimer; removeCallbacks drops every pending post of the
        // runnable, so no further update runs.
        handler.removeCallbacks(newActivityTimer);
        handler = null;
    }

    public void updateNewActivity() {
        // app is set only by startNewActivityTimer, so this must not run before start or after
        // stop; with no show the badge is left alone but polling continues.
        if (show != null) {
            if (app.showsFeed.hasShowNewEpisodes(show)) {
                imgNewActivity.setVisibility(View.VISIBLE);
            } else {
                imgNewActivity.setVisibility(View.GONE);
            }
        }
        handler.postDelayed(newActivityTimer, 1000);
    }

}
