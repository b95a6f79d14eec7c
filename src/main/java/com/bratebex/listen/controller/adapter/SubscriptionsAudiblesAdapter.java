/*
 * Binds a feed of audible items together with divider rows and two kinds of header row. Each
 * header row holds a horizontal list of subscribed shows, sorted by new activity, plus an "all"
 * button. Callers set the click listeners first; binding then attaches them with the audible as
 * the view tag, so one shared listener serves every row. While an audible row is on screen, its
 * holder keeps re-posting a refresh task. That task re-checks premium gating and play/pause state
 * and updates the progress text and bar. onViewAttachedToWindow and onViewDetachedFromWindow start
 * and stop that task in pairs.
 */
package com.bratebex.listen.controller.adapter;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.Sort;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.utils.OnDemandProgress;
import com.bratebex.listen.utils.PageItemDiffCallback;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.Collections;
import java.util.List;

public class SubscriptionsAudiblesAdapter extends ListAdapter<PageItem, RecyclerView.ViewHolder> {

    private View.OnClickListener audibleButtonListener;
    private View.OnClickListener playButtonListener;
    private View.OnClickListener optionsButtonListener;

    /**
     * One listener is shared by the "all" button of both the filter row and the selection row.
     */
    private View.OnClickListener subscriptionFilterAllButtonListener;

    public SubscriptionsAudiblesAdapter() {
        super(new PageItemDiffCallback());
    }

    /**
     * The application singleton, used for strings, colours, premium status and playback state.
     */
    private ListenMainApplication app = ListenMainApplication.getInstance();

    public void setAudibleButtonListener(View.OnClickListener audibleButtonListener) {
        this.audibleButtonListener = audibleButtonListener;
    }

    public void setPlayButtonListener(View.OnClickListener playButtonListener) {
        this.playButtonListener = playButtonListener;
    }

    public void setOptionsButtonListener(View.OnClickListener optionsButtonListener) {
        this.optionsButtonListener = optionsButtonListener;
    }

    public void setSubscriptionFilterAllButtonListener(View.OnClickListener subscriptionFilterAllButtonListener) {
        this.subscriptionFilterAllButtonListener = subscriptionFilterAllButtonListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each item's type value is the view type. Filter and selection rows inflate the same
        // layout but get different holders and nested adapters; unknown types return null.
        if (viewType == PageItemType.AUDIBLE.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_generic_audible, parent, false);
            return new AudibleViewHolder(view);
        }
        else if (viewType == PageItemType.DIVIDER.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_divider, parent, false);
            return new AudibleDividerViewHolder(view);
        }
        else if (viewType == PageItemType.SUBSCRIPTION_FILTER.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_subscription_filter, parent, false);
            return new SubscriptionFilterViewHolder(view);
        }
        else if (viewType == PageItemType.SUBSCRIPTION_SELECTION.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_subscription_filter, parent, false);
            return new SubscriptionSelectionViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PageItem pageItem = getItem(position);

        // Divider rows, and any other type, fall into default and get no binding, so their layout
        // is shown as inflated.
        switch (pageItem.type) {
            case AUDIBLE:
                setAudible((AudibleViewHolder) holder, pageItem);
                break;
            case SUBSCRIPTION_FILTER:
                setSubscriptionFilter((SubscriptionFilterViewHolder) holder);
                break;
            case SUBSCRIPTION_SELECTION:
                setSubscriptionSelection((SubscriptionSelectionViewHolder) holder);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder)
    {
        // Starting the refresh here, and stopping it in onViewDetachedFromWindow, limits the
        // repeating handler work to rows that are on screen.
        if (holder instanceof AudibleViewHolder) {
            ((AudibleViewHolder) holder).startProgressTimer();
        }
        else if (holder instanceof SubscriptionFilterViewHolder) {
            ((SubscriptionFilterViewHolder) holder).addObserver();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder)
    {
        if (holder instanceof AudibleViewHolder) {
            ((AudibleViewHolder) holder).stopProgressTimer();
        }
        else if (holder instanceof SubscriptionFilterViewHolder) {
            ((SubscriptionFilterViewHolder) holder).deleteObserver();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type.getValue();
    }

    /**
     * The audible is stored first so that updateProgress, which runs on the holder's own schedule,
     * reads the item this row now shows.
     */
    private void setAudible(AudibleViewHolder holder, PageItem pageItem) {
        // store audible against the view holder for easier progress updates
        holder.setAudible(pageItem.audible);

        // image
        GlideApp.with(app).load(pageItem.audible.getImageUrl()).
                transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(16))).
                transition(DrawableTransitionOptions.withCrossFade()).
                into(holder.imgAudible);

        // title
        holder.txtTitle.setText(pageItem.audible.title.trim());

        // play button
        holder.imgPlay.setTag(pageItem.audible.toAudibleOnDemandItem());
        holder.imgPlay.setOnClickListener(playButtonListener);

        // Example: a non-premium user with an isPremiumOnly audible sees the premium badge and no
        // play button. Any other case shows play, and the icon is pause_small while that audible
        // is playing.
        if (!app.isUserPremium() && pageItem.audible.isPremiumOnly) {
            holder.imgPlay.setVisibility(View.GONE);
            holder.imgPlayBackground.setVisibility(View.GONE);
            holder.imgPremium.setVisibility(View.VISIBLE);
        } else {
            holder.imgPlay.setVisibility(View.VISIBLE);
            holder.imgPlayBackground.setVisibility(View.VISIBLE);
            holder.imgPremium.setVisibility(View.GONE);

            if (app.isAudiblePlaying(pageItem.audible)) {
                holder.imgPlay.setImageResource(R.drawable.pause_small);
            } else {
                holder.imgPlay.setImageResource(R.drawable.play_small);
            }
        }

        // The premium badge gets the same tag and listener as the play button, so tapping it goes
        // through the play path with this audible.
        holder.imgPremium.setTag(pageItem.audible.toAudibleOnDemandItem());
        holder.imgPremium.setOnClickListener(playButtonListener);

        // progress bar
        OnDemandProgress.setOnDemandProgress(holder.txtInfo, holder.prgListen, pageItem.audible.toAudibleOnDemandItem());

        holder.lytButton.setOnClickListener(audibleButtonListener);
        holder.lytButton.setTag(pageItem.audible.toAudibleOnDemandItem());

        // The language strings hold a "#TITLE#" placeholder, replaced with the untrimmed title;
        // the visible text uses the trimmed one.
        String accessAudibleButton = app.getLanguageString("access_audibles_audible_button", "access_suffix_button").replace("#TITLE#", pageItem.audible.title);
        holder.lytButton.setContentDescription(accessAudibleButton);

        // The label's key follows playback state, so the announced action matches the play or
        // pause icon chosen above.
        String accessPlayButton = app.getLanguageString("access_audibles_play_button");
        if (app.isAudiblePlaying(pageItem.audible)) {
            accessPlayButton = app.getLanguageString("access_audibles_pause_button");
        }
        accessPlayButton = accessPlayButton.replace("#TITLE#", pageItem.audible.title);
        holder.imgPlay.setContentDescription(accessPlayButton);
    }

    public static class AudibleViewHolder extends RecyclerView.ViewHolder {
        /**
         * app and handler are non-null only between startProgressTimer and stopProgressTimer.
         * updateProgress checks app so that a stopped holder does no view work.
         */
        ListenMainApplication app = null;
        AudibleItem audible = null;
        Handler handler = null;

        RelativeLayout lytRow;
        ImageView imgAudible;
        View imgPlayBackground;
        ImageView imgPlay;
        ImageView imgPremium;
        TextView txtTitle;
        TextView txtShow;
        TextView txtInfo;
        ProgressBar prgListen;
        FrameLayout lytButton;

        public AudibleViewHolder(View itemView) {
            super(itemView);
            lytRow = (RelativeLayout)itemView;
            imgAudible = itemView.findViewById(R.id.imgAudible);
            imgPlayBackground = itemView.findViewById(R.id.imgPlayBackground);
            imgPlay = itemView.findViewById(R.id.imgPlay);
            imgPremium = itemView.findViewById(R.id.imgPremium);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtShow = itemView.findViewById(R.id.txtShow);
            txtInfo = itemView.findViewById(R.id.txtInfo);
            prgListen = itemView.findViewById(R.id.prgListen);
            lytButton = itemView.findViewById(R.id.lytButton);
        }

        public void setAudible(AudibleItem audible) {
            this.audible = audible;
        }

        public void startProgressTimer() {
            app = ListenMainApplication.getInstance();
            // The no-argument Handler uses the current thread's looper. RecyclerView's attach
            // callbacks run on the main thread, so ticks touch views there.
            handler = new Handler();
            handler.postDelayed(progressTimer, 1000);

            // The progress tint is reapplied on each attach so it follows the current app colour.
            prgListen.setProgressTintList(ColorStateList.valueOf(app.getAppColor()));

            // Refreshes at once instead of waiting for the first delayed tick. updateProgress also
            // posts the runnable again.
            updateProgress();
        }

        /**
         * Must follow startProgressTimer, because handler is null before that. removeCallbacks
         * drops every pending post of progressTimer, which ends the loop.
         */
        public void stopProgressTimer() {
            app = null;
            handler.removeCallbacks(progressTimer);
            handler = null;
        }

        /**
         * A single Runnable instance is kept so that removeCallbacks can find and cancel the posts
         * of it.
         */
        private Runnable progressTimer = new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        };

        private void updateProgress() {
            // audible is null until the first bind, and app is null after a stop. In either case
            // only the re-post below runs.
            if (app != null && audible != null) {
                // This repeats the gating in setAudible, so premium or playback changes appear
                // without a rebind.
                if (!app.isUserPremium() && audible.isPremiumOnly) {
                    imgPlay.setVisibility(View.GONE);
                    imgPlayBackground.setVisibility(View.GONE);
                    imgPremium.setVisibility(View.VISIBLE);
                } else {
                    imgPlay.setVisibility(View.VISIBLE);
                    imgPlayBackground.setVisibility(View.VISIBLE);
                    imgPremium.setVisibility(View.GONE);

                    if (app.isAudiblePlaying(audible)) {
                        imgPlay.setImageResource(R.drawable.pause_small);
                    } else {
                        imgPlay.setImageResource(R.drawable.play_small);
                    }
                }

                OnDemandProgress.setOnDemandProgress(txtInfo, prgListen, audible.toAudibleOnDemandItem());
            }

            // repeat
            handler.postDelayed(progressTimer, 1000);
        }
    }

    /**
     * The filter row rebuilds its nested list on every bind, from the subscribed shows at that
     * moment.
     */
    private void setSubscriptionFilter(SubscriptionFilterViewHolder holder) {
        holder.btnAll.setText(app.getLanguageString("show_subscriptions_all"));
        holder.btnAll.setTextColor(app.getAppColor());
        holder.btnAll.setOnClickListener(subscriptionFilterAllButtonListener);
        holder.btnAll.setContentDescription(app.getLanguageString("access_subscriptions_all_button", "access_suffix_button"));

        // The raw List from SubscriptionsManager is sorted in place with the NEW_ACTIVITY
        // comparator before it goes to the nested adapter.
        List shows = SubscriptionsManager.getInstance().getSubscribedShows(false);

        // sort by new activity
        Collections.sort(shows, Sort.NEW_ACTIVITY.getComparator());

        holder.subscriptionFilterAdapter.submitList(shows);
    }

    /**
     * Holds a nested horizontal RecyclerView with its own adapter. It is created once per holder
     * and reused across binds.
     */
    public static class SubscriptionFilterViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recItems;
        TextView btnAll;

        LinearLayoutManager subscriptionFilterLayoutManager;
        SubscriptionsFilterAdapter subscriptionFilterAdapter;

        public SubscriptionFilterViewHolder(View itemView) {
            super(itemView);
            recItems = itemView.findViewById(R.id.recItems);
            btnAll = itemView.findViewById(R.id.btnAll);

            // The layout manager is built with the application context and set to horizontal, so
            // the shows scroll sideways inside the vertical feed.
            subscriptionFilterLayoutManager = new LinearLayoutManager(ListenMainApplication.getInstance());
            subscriptionFilterLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            subscriptionFilterAdapter = new SubscriptionsFilterAdapter();

            // setHasFixedSize(false) tells RecyclerView that changes to the adapter's contents can
            // change its size.
            recItems.setHasFixedSize(false);
            recItems.setLayoutManager(subscriptionFilterLayoutManager);
            recItems.setAdapter(subscriptionFilterAdapter);
        }

        /**
         * Called from onViewAttachedToWindow and onViewDetachedFromWindow for filter rows. Both
         * hooks have empty bodies.
         */
        public void addObserver() {
        }

        public void deleteObserver() {
        }

    }

    /**
     * Same steps as setSubscriptionFilter, but the sorted shows go to the selection adapter.
     */
    private void setSubscriptionSelection(SubscriptionSelectionViewHolder holder) {
        holder.btnAll.setText(app.getLanguageString("show_subscriptions_all"));
        holder.btnAll.setTextColor(app.getAppColor());
        holder.btnAll.setOnClickListener(subscriptionFilterAllButtonListener);
        holder.btnAll.setContentDescription(app.getLanguageString("access_subscriptions_all_button", "access_suffix_button"));

        List shows = SubscriptionsManager.getInstance().getSubscribedShows(false);

        // sort by new activity
        Collections.sort(shows, Sort.NEW_ACTIVITY.getComparator());

        holder.subscriptionSelectionAdapter.submitList(shows);
    }

    /**
     * Built like SubscriptionFilterViewHolder from the same layout, but its nested list uses
     * SubscriptionsSelectionAdapter.
     */
    public static class SubscriptionSelectionViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recItems;
        TextView btnAll;

        LinearLayoutManager subscriptionSelectionLayoutManager;
        SubscriptionsSelectionAdapter subscriptionSelectionAdapter;

        public SubscriptionSelectionViewHolder(View itemView) {
            super(itemView);
            recItems = itemView.findViewById(R.id.recItems);
            btnAll = itemView.findViewById(R.id.btnAll);

            subscriptionSelectionLayoutManager = new LinearLayoutManager(ListenMainApplication.getInstance());
            subscriptionSelectionLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            subscriptionSelectionAdapter = new SubscriptionsSelectionAdapter();

            recItems.setHasFixedSize(false);
            recItems.setLayoutManager(subscriptionSelectionLayoutManager);
            recItems.setAdapter(subscriptionSelectionAdapter);
        }

        /**
         * The adapter's attach and detach callbacks do not call these hooks for selection rows.
         */
        public void addObserver() {
        }

        public void deleteObserver() {
        }

    }

}
