/*
 * Shows on-demand video events using the event card holder with its own row layout, binding each
 * card once without the live refresh loop. The button text is picked at bind time from the event's
 * on-demand and live flags, and presses still go through the inherited shared listener and tag.
 */
package com.bratebex.listen.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.utils.GlideApp;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class VideoOdEventAdapter extends VideoEventAdapter {

    public VideoOdEventAdapter(List<VideoEventItem> pItems) {
        super(pItems);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == PageItemType.VIDEO_EVENT.getValue()) {
            // The base holder is reused, so this layout must contain the view ids that
            // setVideoEvent below uses.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_od_event, parent, false);
            return new VideoEventAdapter.VideoEventViewHolder(v);
        }
        return null;
    }

    @Override
    protected void setVideoEvent(VideoEventAdapter.VideoEventViewHolder trackHolder, VideoEventItem item) {
        if (item != null) {
            if (item != null && item.getImageHeroSmallUrl() != null) {
                GlideApp.with(app).load(item.getImageHeroSmallUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(trackHolder.imgEvent);
            }
            trackHolder.txtEventTitle.setText(item.getTitle());
            trackHolder.imgPremium.setVisibility(item.isPremiumOnly ? View.VISIBLE : View.GONE);
            // isOnDemand is checked before isLive, so an item with both flags gets the
            // video_watch_now text.
            if (item.isOnDemand()) {
                trackHolder.txtButton.setText(app.getLanguageString("video_watch_now"));
            } else if (item.isLive()) {
                trackHolder.txtButton.setText(app.getLanguageString("video_watch_live"));
            } else {
                trackHolder.txtButton.setText(app.getLanguageString("video_view_event"));
            }

            // The button card takes the event's highlight color, as in the base adapter.
            trackHolder.carButton.setCardBackgroundColor(item.getHighlightColor());
            trackHolder.lytButton.setOnClickListener(eventButtonListener);
            trackHolder.lytButton.setTag(item);

            String template = app.getLanguageString("access_shows_show_button", "access_suffix_button");
            String contentDescription = template.replace("#SHOW#", item.getTitle());
            trackHolder.lytButton.setContentDescription(contentDescription);
        }
    }

    /**
     * Left empty so no timer starts: this binding never calls setItem, and update() reads the
     * holder's item.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    }
}
