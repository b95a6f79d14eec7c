/*
 * Binds a fixed list of highlight videos into RecyclerView cards that show a thumbnail, a title, a
 * duration and a lock badge. Every position uses the VIDEO_HIGHLIGHT view type, and presses on a
 * card's button go to one shared listener, which gets the EventsVideo from the button's tag. These
 * rows keep no timer, so the window attach and detach callbacks do nothing.
 */
package com.bratebex.listen.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.video.EventsVideo;
import com.bratebex.listen.utils.GlideApp;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class VideoHighlightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ListenMainApplication app;
    /**
     * Held by reference; its size is the item count, and positions index it directly.
     */
    private List<EventsVideo> items;

    private View.OnClickListener videoButtonListener;

    public void setVideoButtonListener(View.OnClickListener videoButtonListener) {
        this.videoButtonListener = videoButtonListener;
    }

    public VideoHighlightAdapter(List<EventsVideo> pItems) {
        this.items = pItems;
        app = ListenMainApplication.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == PageItemType.VIDEO_HIGHLIGHT.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_highlight, parent, false);
            return new VideoHighlightAdapter.VideoHighlightViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType returns VIDEO_HIGHLIGHT for every position, so each holder here is a
        // VideoHighlightViewHolder.
        VideoHighlightViewHolder theHolder = (VideoHighlightViewHolder)holder;
        setVideoHighlight(theHolder, items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return PageItemType.VIDEO_HIGHLIGHT.getValue();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    }

    private void setVideoHighlight(VideoHighlightViewHolder trackHolder, EventsVideo item) {
        if (item != null && item.getThumbnailUrl() != null) {
            // Without a thumbnail URL no load starts, so a recycled row keeps whatever image it
            // showed last.
            GlideApp.with(app).load(item.getThumbnailUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(trackHolder.imgHighlight);
        }

        trackHolder.txtHighlightTitle.setText(item.title);
        trackHolder.txtHighlightDuration.setText(item.getDuration());

        // The lock appears only for a logged-out user on a video that needs login; a logged-in
        // user never sees it, and a logged-out user sees it only when isLoginRequired() is true.
        if (!app.isUserLoggedIn() && item.isLoginRequired()) {
            trackHolder.imgLock.setVisibility(View.VISIBLE);
        }
        else {
            trackHolder.imgLock.setVisibility(View.GONE);
        }

        trackHolder.lytButton.setOnClickListener(videoButtonListener);
        // The tag lets the shared listener know which video was pressed.
        trackHolder.lytButton.setTag(item);

        String template = app.getLanguageString("access_shows_show_button", "access_suffix_button");
        // The #SHOW# placeholder in the localized template is replaced with the video title to
        // form the button's accessibility description.
        String contentDescription = template.replace("#SHOW#", item.title);
        trackHolder.lytButton.setContentDescription(contentDescription);
    }

    public static class VideoHighlightViewHolder extends RecyclerView.ViewHolder {
        ImageView imgHighlight;
        ImageView imgLock;
        TextView txtHighlightTitle;
        TextView txtHighlightDuration;
        FrameLayout lytButton;

        public VideoHighlightViewHolder(View itemView) {
            super(itemView);

            imgHighlight = itemView.findViewById(R.id.imgHighlight);
            imgLock = itemView.findViewById(R.id.imgLock);

            txtHighlightTitle = itemView.findViewById(R.id.txtHighlightTitle);
            txtHighlightDuration = itemView.findViewById(R.id.txtHighlightDuration);

            lytButton = itemView.findViewById(R.id.lytButton);
         }
    }
}
