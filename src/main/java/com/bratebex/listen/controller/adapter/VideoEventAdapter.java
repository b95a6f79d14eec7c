/*
 * Binds a fixed list of video events into RecyclerView cards that show an image, a title, a
 * premium badge, a start date, a live status and a colored action button. Every position uses the
 * single VIDEO_EVENT view type, and presses on the button go to one shared listener that reads the
 * event from the button's tag. While a VideoEventViewHolder is attached to the window, it
 * refreshes its status and button text every 10 seconds through a Handler, so a card can switch
 * between upcoming, live and post states while it is on screen. Subclasses can replace the layout
 * and override setVideoEvent.
 */
package com.bratebex.listen.controller.adapter;

import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.bratebex.listen.utils.GlideApp;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class VideoEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected ListenMainApplication app;
    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly.
     */
    protected List<VideoEventItem> items;
    protected View.OnClickListener eventButtonListener;

    public void setEventButtonListener(View.OnClickListener eventButtonListener) {
        this.eventButtonListener = eventButtonListener;
    }

    public VideoEventAdapter(List<VideoEventItem> pItems) {
        this.items = pItems;
        app = ListenMainApplication.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == PageItemType.VIDEO_EVENT.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_event, parent, false);
            return new VideoEventAdapter.VideoEventViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoEventViewHolder theHolder = (VideoEventViewHolder)holder;
        // The cast relies on getItemViewType always returning VIDEO_EVENT, so every holder comes
        // from the one branch in onCreateViewHolder.
        setVideoEvent(theHolder, items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return PageItemType.VIDEO_EVENT.getValue();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Starting on attach and stopping on detach keeps the refresh loop running only for cards
        // in the window.
        if (holder instanceof VideoEventViewHolder) {
            ((VideoEventViewHolder)holder).startTimer();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof VideoEventViewHolder) {
            ((VideoEventViewHolder)holder).stopTimer();
        }
    }

    protected void setVideoEvent(VideoEventViewHolder trackHolder, VideoEventItem item) {
        if (item != null && item.getImageHeroSmallUrl() != null) {
            GlideApp.with(app).load(item.getImageHeroSmallUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(trackHolder.imgEvent);
        }

        trackHolder.txtEventTitle.setText(item.getTitle());
        trackHolder.imgPremium.setVisibility(item.isPremiumOnly ? View.VISIBLE : View.GONE);
        trackHolder.txtEventDate.setText(item.getLiveStartAtDate());
        // The item must be set before update(), which reads it to pick the status, the button text
        // and the date visibility.
        trackHolder.setItem(item);
        trackHolder.update();

        trackHolder.carButton.setCardBackgroundColor(item.getHighlightColor());
        // The tag carries the bound event, so the single listener shared by every card can tell
        // which card was pressed.
        trackHolder.lytButton.setOnClickListener(eventButtonListener);
        trackHolder.lytButton.setTag(item);

        String template = app.getLanguageString("access_shows_show_button", "access_suffix_button");
        // The #SHOW# placeholder in the localized template is replaced with the event title to
        // form the button's spoken description.
        String contentDescription = template.replace("#SHOW#", item.getTitle());
        trackHolder.lytButton.setContentDescription(contentDescription);

    }

    public static class VideoEventViewHolder extends RecyclerView.ViewHolder {
        ImageView imgEvent;
        ImageView imgPremium;
        TextView txtEventTitle;
        TextView txtEventDate;
        TextView txtButton;
        LinearLayout lytLive;
        LinearLayout lytEventStreamStatus;
        TextView txtEventStreamStatus;

        CardView carButton;
        FrameLayout lytButton;
        /**
         * Non-null only between startTimer and stopTimer; update() reschedules itself only while
         * it is set.
         */
        Handler handler = null;
        VideoEventItem item = null;
        ListenMainApplication app = ListenMainApplication.getInstance();

        public VideoEventViewHolder(View itemView) {
            super(itemView);


            imgEvent = itemView.findViewById(R.id.imgEvent);
            imgPremium = itemView.findViewById(R.id.imgPremium);
            txtEventTitle = itemView.findViewById(R.id.txtEventTitle);
            txtEventDate = itemView.findViewById(R.id.txtEventDate);
            lytEventStreamStatus = itemView.findViewById(R.id.lytEventStreamStatus);
            txtEventStreamStatus = itemView.findViewById(R.id.txtEventStreamStatus);
            txtButton = itemView.findViewById(R.id.txtButton);
            lytLive = itemView.findViewById(R.id.lytLive);

            carButton = itemView.findViewById(R.id.carButton);
            lytButton = itemView.findViewById(R.id.lytButton);

         }

        public void setItem(VideoEventItem pItem) {
            this.item = pItem;
        }

        public void startTimer() {
            Log.d("PRG", "startTimer()");

            // A Handler made with no arguments uses the calling thread's Looper, here the main
            // thread that dispatches attach callbacks, so update() runs where views may be
            // changed.
            handler = new Handler();
            handler.postDelayed(progressTimer, 10000); // Every 10 Seconds
            update();
        }

        public void stopTimer() {
            Log.d("PRG", "stopTimer()");

            // removeCallbacks drops every pending post of progressTimer, and clearing handler
            // stops update() from posting it again.
            handler.removeCallbacks(progressTimer);
            handler = null;
        }

        private Runnable progressTimer = new Runnable() {
            @Override
            public void run() {
                update();
            }
        };

        /**
         * Picks one of three states: post uses video_watch_now and hides both the date and the
         * live badge; live uses video_watch_live and shows the live badge; any other state uses
         * video_view_event and shows the start date. isPost is checked first, so it wins if both
         * flags hold.
         */
        private void update() {
            VideoManager.getInstance().updateLiveStreamStatus(lytEventStreamStatus, txtEventStreamStatus, item);

            if (item.isPost()) {
                txtButton.setText(app.getLanguageString("video_watch_now"));
                txtEventDate.setVisibility(View.GONE);
                lytLive.setVisibility(View.GONE);
            } else if (item.isLive()) {
                txtButton.setText(app.getLanguageString("video_watch_live"));
                lytLive.setVisibility(View.VISIBLE);
                txtEventDate.setVisibility(View.GONE);
            } else {
                txtButton.setText(app.getLanguageString("video_view_event"));
                lytLive.setVisibility(View.GONE);
                txtEventDate.setVisibility(View.VISIBLE);
                txtEventDate.setText(item.getLiveStartAtDate());
            }

            // Rescheduling from inside update() turns the single post into a repeating 10-second
            // refresh.
            if (handler != null) {
                handler.postDelayed(progressTimer, 10000); // Every 10 Seconds
            }
        }

    }

}
