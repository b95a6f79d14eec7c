/*
 * Shows one row per show, and tapping a row calls SubscriptionsManager.setSubscriptionFilter for
 * that show. Every row is then redrawn through a static reference to the attached adapter, and the
 * manager's audibles feed is started. A show for which isSubscriptionFilter is true is drawn
 * plainly, and any other show is covered by the imgShowDisabled overlay. The row's spoken
 * description and new-episode badge drawable follow the same state. Each holder attached to the
 * window polls app.showsFeed every second to show or hide the badge.
 */
package com.bratebex.listen.controller.adapter;

import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.utils.ShowItemDiffCallback;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

@SuppressWarnings("unused")
public class SubscriptionsSelectionAdapter extends ListAdapter<ShowItem, RecyclerView.ViewHolder> {
    private static final String TAG = "SubscriptionsSelectionAdapter";

    private RecyclerView recItems = null;
    private ListenMainApplication app = ListenMainApplication.getInstance();

    /**
     * Static so the static holder class can reach the adapter from its click listener; it is
     * non-null only while an adapter is attached to a RecyclerView.
     */
    private static SubscriptionsSelectionAdapter instance = null;

    public SubscriptionsSelectionAdapter() {
        super(new ShowItemDiffCallback());
    }

    @Override
    public void onCurrentListChanged(List<ShowItem> previousList, List<ShowItem> currentList) {
        // After a new list is committed, smoothly scroll back to the top one second later, but
        // only while attached.
        if (recItems != null) {
            recItems.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because detaching during the delay clears recItems.
                    if (recItems != null) recItems.getLayoutManager().smoothScrollToPosition(recItems, new RecyclerView.State(), 0);
                }
            }, 1000);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show_filter, parent, false);
        return new ShowFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShowItem show = getItem(position);
        // Safe to cast because onCreateViewHolder only creates ShowFilterViewHolder.
        setShow((ShowFilterViewHolder) holder, show);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof ShowFilterViewHolder) ((ShowFilterViewHolder) holder).startNewActivityTimer();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof ShowFilterViewHolder) ((ShowFilterViewHolder) holder).stopNewActivityTimer();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recItems) {
        super.onAttachedToRecyclerView(recItems);
        this.recItems = recItems;

        // When several of these adapters are attached, the one attached last wins.
        instance = this;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recItems = null;

        // Cleared on detach, after which a row click has no adapter to refresh.
        instance = null;
    }

    @Override
    public int getItemViewType(int position) {
        return PageItemType.SHOW.getValue();
    }

    private void setShow(ShowFilterViewHolder holder, ShowItem show) {
        GlideApp.with(app)
                .load(show.getHighlightedImageUrl())
                .transform(new MultiTransformation(new CircleCrop()))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.imgShow);

        // State is read from SubscriptionsManager on every bind, so a rebind after a click picks
        // up the new state of every row.
        if (SubscriptionsManager.getInstance().isSubscriptionFilter(show)) {
            // The show is enabled
            holder.imgNewActivity.setImageResource(R.drawable.circle_new_activity);
            holder.imgShowDisabled.setVisibility(View.GONE);
            String description = app.getLanguageString("access_subscriptions_filter_off_button", "access_suffix_button");
            description = description.replace("#SHOW#", show.title);
            holder.lytButton.setContentDescription(description);
        } else {
            // The show is disabled
            holder.imgNewActivity.setImageResource(R.drawable.circle_new_activity_unselected);
            holder.imgShowDisabled.setVisibility(View.VISIBLE);
            String description = app.getLanguageString("access_subscriptions_filter_on_button", "access_suffix_button");
            description = description.replace("#SHOW#", show.title);
            holder.lytButton.setContentDescription(description);
        }

        holder.txtShow.setText(show.title);

        // The stored show is what the click listener passes to SubscriptionsManager and what the
        // badge poll checks.
        holder.show = show;
        if (app.showsFeed.hasShowNewEpisodes(show)) {
            holder.imgNewActivity.setVisibility(View.VISIBLE);
        } else {
            holder.imgNewActivity.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the row's views, including the disabled overlay, together with the bound show and the
     * poll handler.
     */
    public static class ShowFilterViewHolder extends RecyclerView.ViewHolder {
        ListenMainApplication app = null;
        ShowItem show = null;
        Handler handler = null;
        FrameLayout lytButton;
        ImageView imgShow, imgShowDisabled;
        ImageView imgNewActivity;
        TextView txtShow;
        public ShowFilterViewHolder(View view) {
            super(view);
            lytButton = view.findViewById(R.id.lytButton);
            // onShowButtonListener is a field initializer, so it is already assigned when the
            // constructor body runs.
            lytButton.setOnClickListener(onShowButtonListener);
            imgShow = view.findViewById(R.id.imgShow);
            imgShowDisabled = view.findViewById(R.id.imgShowDisabled);
            imgNewActivity = view.findViewById(R.id.imgNewActivity);
            txtShow = view.findViewById(R.id.txtShow);
        }

        public void startNewActivityTimer() {
            // app is available only while the row is attached; stopNewActivityTimer clears it
            // again.
            app = ListenMainApplication.getInstance();
            handler = new Handler();
            handler.postDelayed(newActivityTimer, 1000);
            updateNewActivity();
        }

        public void stopNewActivityTimer() {
            app = null;
            handler.removeCallbacks(newActivityTimer);
            handler = null;
        }

        /**
         * Rather than repaint its own row, the click rebinds the whole list through instance,
         * because the manager call may change which other shows count as selected.
         */
        public View.OnClickListener onShowButtonListener = new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("PRG", "onShowButtonListener.onClick()");
                SubscriptionsManager.getInstance().setSubscriptionFilter(show);
                instance.notifyDataSetChanged();
                SubscriptionsManager.getInstance().startAudiblesFeed();
            }
        };

        private Runnable newActivityTimer = new Runnable() {
            @Override
            public void run() {
                updateNewActivity();
            }
        };

        /**
         * Runs once at start and then every 1000 ms by reposting itself, until removeCallbacks
         * stops it.
         */
        private void updateNewActivity() {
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

}
