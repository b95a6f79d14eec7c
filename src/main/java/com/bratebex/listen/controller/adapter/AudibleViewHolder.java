/*
 * Keeps the views of one on-demand audio row and refreshes them once a second while the row is
 * attached. The owner calls setAudible to choose the item, startProgressTimer when the row appears
 * and stopProgressTimer when it leaves. Between those two calls a Handler reruns updateProgress.
 * That method swaps the play, pause or premium-lock icons using the application's premium and
 * playback state, and redraws the progress bar and info text through OnDemandProgress. The app and
 * handler fields are set only between start and stop.
 */
package com.bratebex.listen.controller.adapter;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.utils.OnDemandProgress;

public class AudibleViewHolder extends RecyclerView.ViewHolder {

    View lytRow;
    ImageView imgAudible;
    View imgPlayBackground;
    ImageView imgPlay;
    ImageView imgPremium;
    TextView txtTitle;
    TextView txtInfo;
    ProgressBar prgListen;
    FrameLayout lytButton;

    ListenMainApplication app = null;

    AudibleOnDemandItem audible = null;

    Handler handler = null;
    /**
     * Posted to handler; each run calls updateProgress, which posts it again, so the loop
     * continues until its callbacks are removed.
     */
    private Runnable progressTimer = new Runnable() {

        @Override
        public void run() {
            updateProgress();
        }
    };

    public AudibleViewHolder(View view) {
        super(view);

        lytRow = view;
        imgAudible = (ImageView) view.findViewById(R.id.imgAudible);
        imgPlayBackground = view.findViewById(R.id.imgPlayBackground);
        imgPlay = (ImageView) view.findViewById(R.id.imgPlay);
        imgPremium = (ImageView) view.findViewById(R.id.imgPremium);
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtInfo = (TextView) view.findViewById(R.id.txtInfo);
        prgListen = (ProgressBar) view.findViewById(R.id.prgListen);
        lytButton = (FrameLayout) view.findViewById(R.id.lytButton);
    }

    public void setAudible(AudibleOnDemandItem audible) {
        this.audible = audible;
    }

    public void startProgressTimer() {

        app = ListenMainApplication.getInstance();

        // The handler is created here, so stopProgressTimer must only be called after this; app
        // must also be set before updateProgress reads it below.
        handler = new Handler();
        handler.postDelayed(progressTimer, 1000);

        prgListen.setProgressTintList(ColorStateList.valueOf(app.getAppColor()));

        updateProgress();
    }

    public void stopProgressTimer() {

        app = null;

        // removeCallbacks drops every pending post of progressTimer, which ends the self-reposting
        // loop; the handler is cleared only after that.
        handler.removeCallbacks(progressTimer);
        handler = null;
    }

    private void updateProgress() {

        if (audible != null) {

            // Users who are not premium see the lock instead of the play control on premium-only
            // items.
            if (app.isUserPremium() || !audible.isPremiumOnly) {

                imgPlay.setVisibility(View.VISIBLE);
                imgPlayBackground.setVisibility(View.VISIBLE);
                imgPremium.setVisibility(View.GONE);

                if (app.isAudiblePlaying(audible)) {
                    imgPlay.setImageResource(R.drawable.pause_small);
                }
                else {
                    imgPlay.setImageResource(R.drawable.play_small);
                }
            }
            else {
                imgPlay.setVisibility(View.GONE);
                imgPlayBackground.setVisibility(View.GONE);
                imgPremium.setVisibility(View.VISIBLE);
            }

            OnDemandProgress.setOnDemandProgress(txtInfo, prgListen, audible);
        }

        // Rescheduled whether or not an item is set, so the timer keeps ticking until it is
        // stopped.
        handler.postDelayed(progressTimer, 1000);
    }
}
