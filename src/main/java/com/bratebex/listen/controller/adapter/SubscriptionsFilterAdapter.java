/*
 * Shows one row per show and lets the user tap a row to switch that show's subscription filter on
 * or off. When a show has a filter, its circular image is desaturated to a quarter and drawn at
 * half alpha, and the row's new-episode badge uses the unselected drawable. The row's button also
 * gets a matching spoken description. setShow paints a row from SubscriptionsManagerOld, and the
 * holder's click listener changes that state and repaints the same row in place. Each holder
 * attached to the window runs a one-second polling loop that shows or hides the badge from
 * app.showsFeed.hasShowNewEpisodes.
 */
package com.bratebex.listen.controller.adapter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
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
import com.bratebex.listen.model.SubscriptionsManagerOld;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.utils.ShowItemDiffCallback;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

@SuppressWarnings("unused")
public class SubscriptionsFilterAdapter extends ListAdapter<ShowItem, RecyclerView.ViewHolder> {
    /**
     * Set only between onAttachedToRecyclerView and onDetachedFromRecyclerView and null otherwise,
     * so the delayed scroll can tell whether a list is still there.
     */
    private RecyclerView recItems = null;
    private ListenMainApplication app = ListenMainApplication.getInstance();

    public SubscriptionsFilterAdapter() {
        super(new ShowItemDiffCallback());
    }

    @Override
    public void onCurrentListChanged(List<ShowItem> previousList, List<ShowItem> currentList) {
        // Each time a new list is committed, scroll smoothly back to the first row one second
        // later; with no attached list there is nothing to scroll.
        if (recItems == null) return;
        recItems.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again because the adapter may be detached during the one-second delay.
                if (recItems != null) recItems.getLayoutManager().smoothScrollToPosition(recItems, new RecyclerView.State(), 0);
            }
        }, 1000);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show_filter, parent, false);
        return new ShowFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShowItem show = getItem(position);
        // The cast holds because onCreateViewHolder only ever creates ShowFilterViewHolder.
        setShow((ShowFilterViewHolder) holder, show);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Polling runs only while the row is on screen and stops again in
        // onViewDetachedFromWindow.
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
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recItems = null;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same view type, so all holders are interchangeable for recycling.
        return PageItemType.SHOW.getValue();
    }

    /**
     * Loads the image cropped to a circle with a cross-fade, then styles the row from the show's
     * filter state.
     */
    private void setShow(ShowFilterViewHolder holder, ShowItem show) {
        GlideApp.with(app)
                .load(show.getHighlightedImageUrl())
                .transform(new MultiTransformation(new CircleCrop()))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.imgShow);

        ColorMatrix matrix = new ColorMatrix();
        // Filtered shows are dimmed: saturation 0.25 and alpha 128 of 255, which is about half.
        // Unfiltered shows get saturation 1, which leaves colours unchanged, and full alpha.
        if (SubscriptionsManagerOld.getInstance().hasSubscriptionFilter(show)) {
            matrix.setSaturation(0.25f);
            holder.imgNewActivity.setImageResource(R.drawable.circle_new_activity_unselected);
            holder.imgShow.setImageAlpha(128);
            String description = app.getLanguageString("access_subscriptions_filter_on_button", "access_suffix_button");
            // The localized text holds a #SHOW# placeholder that is replaced with the show title,
            // for example "Filter #SHOW#" becomes "Filter Morning News".
            description = description.replace("#SHOW#", show.title);
            holder.lytButton.setContentDescription(description);
        } else {
            matrix.setSaturation(1);
            holder.imgNewActivity.setImageResource(R.drawable.circle_new_activity);
            holder.imgShow.setImageAlpha(255);
            String description = app.getLanguageString("access_subscriptions_filter_off_button", "access_suffix_button");
            description = description.replace("#SHOW#", show.title);
            holder.lytButton.setContentDescription(description);
        }
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        // The filter is set on every bind, because a recycled holder still carries the filter from
        // the previous show.
        holder.imgShow.setColorFilter(filter);

        holder.txtShow.setText(show.title);

        // The holder keeps the bound show so its click listener and badge poll act on the row's
        // current item.
        holder.show = show;
        if (app.showsFeed.hasShowNewEpisodes(show)) {
            holder.imgNewActivity.setVisibility(View.VISIBLE);
        } else {
            holder.imgNewActivity.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the row's views together with the show bound to it, a handler that drives the badge
     * poll, and the app reference used while the row is attached.
     */
    public static class ShowFilterViewHolder extends RecyclerView.ViewHolder {
        ListenMainApplication app = null;
        ShowItem show = null;
        Handler handler = null;
        FrameLayout lytButton;
        ImageView imgShow;
        ImageView imgNewActivity;
        TextView txtShow;

        public ShowFilterViewHolder(View view) {
            super(view);
            lytButton = view.findViewById(R.id.lytButton);
            // Field initializers run before the rest of the constructor body, so
            // onShowButtonListener is already assigned at this point.
            lytButton.setOnClickListener(onShowButtonListener);
            imgShow = view.findViewById(R.id.imgShow);
            imgNewActivity = view.findViewById(R.id.imgNewActivity);
            txtShow = view.findViewById(R.id.txtShow);
        }

        public void startNewActivityTimer() {
            // app is set here and cleared in stopNewActivityTimer, so the click listener and the
            // poll can use it only while the row is attached.
            app = ListenMainApplication.getInstance();
            handler = new Handler();
            handler.postDelayed(newActivityTimer, 1000);
            updateNewActivity();
        }

        public void stopNewActivityTimer() {
            app = null;
            // Removes every pending run of the poll runnable, which ends the self-reposting loop.
            handler.removeCallbacks(newActivityTimer);
            handler = null;
        }

        public View.OnClickListener onShowButtonListener = new View.OnClickListener() {
            public void onClick(View v) {
                ColorMatrix matrix = new ColorMatrix();
                // Toggles the filter for the bound show and repaints the row directly with the
                // same styling setShow uses, without rebinding.
                if (SubscriptionsManagerOld.getInstance().hasSubscriptionFilter(show)) {
                    SubscriptionsManagerOld.getInstance().removeSubscriptionFilter(show);
                    matrix.setSaturation(1);
                    imgNewActivity.setImageResource(R.drawable.circle_new_activity);
                    imgShow.setImageAlpha(255);
                    String description = app.getLanguageString("access_subscriptions_filter_off_button", "access_suffix_button");
                    description = description.replace("#SHOW#", show.title);
                    lytButton.setContentDescription(description);
                } else {
                    SubscriptionsManagerOld.getInstance().addSubscriptionFilter(show);
                    matrix.setSaturation(0.25f);
                    imgNewActivity.setImageResource(R.drawable.circle_new_activity_unselected);
                    imgShow.setImageAlpha(128);
                    String description = app.getLanguageString("access_subscriptions_filter_on_button", "access_suffix_button");
                    description = description.replace("#SHOW#", show.title);
                    lytButton.setContentDescription(description);
                }
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                imgShow.setColorFilter(filter);
            }
        };

        private Runnable newActivityTimer = new Runnable() {
            @Override
            public void run() {
                updateNewActivity();
            }
        };

        /**
         * Refreshes the badge and then reposts itself, so the check repeats every 1000 ms until
         * stopNewActivityTimer removes the callbacks.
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
