/*
 * Turns a flat list of page items into the rows of a show page: a cover image, a description with
 * share and subscribe controls, sign-in and load-more buttons, a horizontal season picker, titles,
 * dividers and episode rows. Each item's type value drives getItemViewType, picks the layout and
 * holder in onCreateViewHolder and picks the binder in onBindViewHolder, so these three must
 * agree. Click handling is left to listeners the caller installs; bound views carry the show or
 * on-demand item as their tag for those listeners. Episode rows start a once-a-second refresh when
 * attached to the window and stop it when detached.
 */
package com.bratebex.listen.controller.adapter;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.utils.OnDemandProgress;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvolia.framework.utils.Log;

import java.util.ArrayList;

public class AudiblesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied; counts and types are read straight from it, so the caller
     * must notify the adapter after changing it.
     */
    private ArrayList<PageItem> items = null;
    private View.OnClickListener audibleButtonListener;
    /**
     * Handed to each new SeasonsAdapter built in setSeasonsTab.
     */
    private View.OnClickListener seasonSelectedListener;
    private View.OnClickListener playButtonListener;
    private View.OnClickListener optionsButtonListener;
    private View.OnClickListener signInButtonListener;
    private View.OnClickListener subscriptionButtonListener;
    private View.OnClickListener shareShowButtonListener;
    private View.OnClickListener loadMoreButtonListener;

    /**
     * Both are replaced on every bind of the seasons tab row; only the latest pair is kept.
     */
    private LinearLayoutManager seasonsLayoutManager;
    private SeasonsAdapter seasonsAdapter;

    // Vars
    private ListenMainApplication app = null;
    /**
     * Season highlighted by the picker; it is read only when the seasons tab row is bound.
     */
    private int currentSeason = 0;

    /**
     * When true, episode titles get their episode number as a prefix, but only if that number is
     * above zero.
     */
    private boolean showEpisodeNumbers = false;
    private boolean showShow = false;

    /**
     * The application instance is fetched once here and used by every binder for colors, language
     * strings, and premium and playback state.
     */
    public AudiblesAdapter(ArrayList<PageItem> items) {
        this.items = items;
        app = ListenMainApplication.getInstance();
    }

    /**
     * Listeners should be set before rows are bound; binders copy the current value into views, so
     * a later change reaches only rows bound afterwards.
     */
    public void setAudibleButtonListener(View.OnClickListener listener) {
        audibleButtonListener = listener;
    }

    public void setSeasonButtonListener(View.OnClickListener listener) {
        seasonSelectedListener = listener;
    }

    public void setPlayButtonListener(View.OnClickListener listener) {
        playButtonListener = listener;
    }

    public void setOptionsButtonListener(View.OnClickListener listener) {
        optionsButtonListener = listener;
    }

    public void setSignInButtonListener(View.OnClickListener listener) {
        signInButtonListener = listener;
    }

    public void setShareButtonListener(View.OnClickListener listener) {
        shareShowButtonListener = listener;
    }

    public void setLoadMoreButtonListener(View.OnClickListener listener) {
        loadMoreButtonListener = listener;
    }

    public void setSubscriptionButtonListener(View.OnClickListener listener) {
        subscriptionButtonListener = listener;
    }

    /**
     * Takes effect only when the seasons tab row is next bound, because setSeasonsTab passes it to
     * a fresh SeasonsAdapter.
     */
    public void setCurrentSeason(int current) {
        currentSeason = current;
    }

    /**
     * Applies only to episode rows bound after the call.
     */
    public void setShowEpisodeNumbers(boolean showEpisodeNumbers) {
        this.showEpisodeNumbers = showEpisodeNumbers;
    }

    /**
     * Inflates a layout chosen by the int view type. Some types share a holder class: TITLE and
     * TITLE_NO_PADDING use different layouts but the same TitleViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // IMAGE
        if (viewType == PageItemType.IMAGE.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_image, parent, false);
            return new ImageViewHolder(view);
        }

        // DESCRIPTION
        if (viewType == PageItemType.DESCRIPTION.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_description, parent, false);
            return new DescriptionViewHolder(view);
        }

        // SIGN IN BUTTON
        if (viewType == PageItemType.SIGN_IN_BUTTON.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_sign_in, parent, false);
            return new ButtonViewHolder(view);
        }

        // SEASONS TAB
        if (viewType == PageItemType.SEASONS_TAB.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_season_tab, parent, false);
            return new SeasonsTabViewHolder(view);
        }

        // AUDIBLE
        if (viewType == PageItemType.AUDIBLE.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_generic_audible, parent, false);
            // Resolves to the nested AudibleViewHolder declared below, which shadows the
            // package-level class of the same name and holds an AudibleItem.
            return new AudibleViewHolder(view);
        }

        // TITLE
        if (viewType == PageItemType.TITLE.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_title, parent, false);
            return new TitleViewHolder(view);
        }

        // TITLE_NO_PADDING
        if (viewType == PageItemType.TITLE_NO_PADDING.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_title_no_padding, parent, false);
            return new TitleViewHolder(view);
        }

        // DIVIDER
        if (viewType == PageItemType.DIVIDER.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_padding_16dp, parent, false);
            // Both divider types get a holder with nothing cached, and onBindViewHolder has no
            // branch for them.
            return new DividerViewHolder(view);
        }

        // LARGE_DIVIDER
        if (viewType == PageItemType.LARGE_DIVIDER.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_divider, parent, false);
            return new DividerViewHolder(view);
        }

        // LOAD_MORE_BUTTON
        if (viewType == PageItemType.LOAD_MORE_BUTTON.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_load_more, parent, false);
            // Same holder as the sign-in button; the two differ only in layout and in the listener
            // attached at bind time.
            return new ButtonViewHolder(view);
        }

        // Reached for any type value without a branch above.
        return null;
    }

    /**
     * Casts the holder by the item's enum type. The cast holds because getItemViewType returned
     * the value of that same type when the holder was created. Divider types fall through with
     * nothing to bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Get data
        final PageItem item = items.get(position);

        // IMAGE
        if (item.type == PageItemType.IMAGE) {

            // Set
            setImage((ImageViewHolder)holder, item);
        }

        // DESCRIPTION
        else if (item.type == PageItemType.DESCRIPTION) {

            // Set
            setDescription((DescriptionViewHolder)holder, item);
        }

        // SIGN IN BUTTON
        else if (item.type == PageItemType.SIGN_IN_BUTTON) {

            // Set
            setSignInButton((ButtonViewHolder)holder, item.title);
        }

        // SEASONS TAB
        else if (item.type == PageItemType.SEASONS_TAB) {

            // Set
            setSeasonsTab((SeasonsTabViewHolder) holder, item);
        }

        // TITLE
        else if (item.type == PageItemType.TITLE
                || item.type == PageItemType.TITLE_NO_PADDING) {

            // Set
            setTitle((TitleViewHolder)holder, item.title);
        }

        // AUDIBLE
        else if (item.type == PageItemType.AUDIBLE) {

            // Set
            setAudible((AudibleViewHolder)holder, item);
        }

        // LOAD_MORE_BUTTON
        else if (item.type == PageItemType.LOAD_MORE_BUTTON) {

            // Set
            setLoadMoreButton((ButtonViewHolder)holder, item.title);
        }
    }

    /**
     * Attach and detach bracket the refresh timer, so only rows on screen poll playback state;
     * detach relies on the handler that attach created.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {

        if (holder instanceof AudibleViewHolder) {
            ((AudibleViewHolder) holder).startProgressTimer();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {

        if (holder instanceof AudibleViewHolder) {
            ((AudibleViewHolder) holder).stopProgressTimer();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the enum's int value, the same numbers onCreateViewHolder compares against.
        return items.get(position).type.getValue();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Needs item.show to be non-null.
     */
    private void setImage(ImageViewHolder holder, PageItem item) {

        String showImageUrl = item.show.getImageUrl();
        // Only URLs starting with "http" are loaded; a null or any other value starts no load and
        // leaves the image view's current drawable in place.
        if (showImageUrl != null && showImageUrl.startsWith("http")) {
            // Glide resizes the image to 1600 by 900 pixels and cross-fades it in once loaded.
            GlideApp.with(app).load(item.show.getImageUrl())
                    .override(1600, 900)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgShow);
        }

        holder.imgPremium.setVisibility(item.show.isPremiumOnly ? View.VISIBLE : View.GONE);

        // The show title doubles as the image's spoken description.
        holder.imgShow.setContentDescription(item.show.title);
    }

    /**
     * The title must be non-null because it is trimmed; the listener goes on the title text view,
     * not on the card or lytButton.
     */
    private void setSignInButton(ButtonViewHolder holder, String title) {

        holder.lytRow.setCardBackgroundColor(app.getAppBackgroundColor());
        holder.txtTitle.setText(title.trim());
        holder.txtTitle.setOnClickListener(signInButtonListener);
    }

    /**
     * Builds a new horizontal LinearLayoutManager and SeasonsAdapter on every bind, so a season
     * set through setCurrentSeason shows once this row is rebound.
     */
    private void setSeasonsTab(SeasonsTabViewHolder holder, PageItem item) {

        Log.d("AUD setSeasonsTab()");

        holder.recSeasons.setHasFixedSize(false);
        holder.recSeasons.setNestedScrollingEnabled(false);

        // Seasons tab horizontal
        seasonsLayoutManager = new LinearLayoutManager(app);
        seasonsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // Set season tab adapter
        holder.recSeasons.setLayoutManager(seasonsLayoutManager);
        seasonsAdapter = new SeasonsAdapter(item.seasonNumbers, seasonSelectedListener);
        seasonsAdapter.setCurrentSeason(currentSeason);
        holder.recSeasons.setAdapter(seasonsAdapter);
    }

    /**
     * The share button always gets its listener, while the subscription block is shown only when
     * login is enabled.
     */
    private void setDescription(DescriptionViewHolder holder, PageItem item) {

        // Share button
        holder.btnShare.setOnClickListener(shareShowButtonListener);

        String btnShareDescription = app.getLanguageString("access_share", "access_suffix_button");
        holder.btnShare.setContentDescription(btnShareDescription);

        // Subscribe
        if (app.isLoginEnabled()) {

            holder.lytSubscription.setVisibility(View.VISIBLE);

            holder.txtSubscribe.setText(app.getLanguageString("show_subscribe"));
            holder.txtSubscribed.setText(app.getLanguageString("show_subscribed"));

            // Exactly one of the two subscription buttons ends up visible. Both use the same
            // listener, and the show set as their tag tells it which show the tap concerns.
            if (SubscriptionsManager.getInstance().hasSubscription(item.show)) {

                holder.btnSubscribed.setOnClickListener(subscriptionButtonListener);
                holder.btnSubscribed.setVisibility(View.VISIBLE);
                holder.btnSubscribed.setTag(item.show);
                String btnSubscribedDescription = app.getLanguageString("access_unsubscribe_button", "access_suffix_button");
                holder.btnSubscribed.setContentDescription(btnSubscribedDescription);

                holder.btnSubscribe.setVisibility(View.GONE);
            }
            else {

                holder.btnSubscribe.setOnClickListener(subscriptionButtonListener);
                holder.btnSubscribe.setVisibility(View.VISIBLE);
                holder.btnSubscribe.setTag(item.show);
                (holder.btnSubscribe.getBackground()).setColorFilter(app.getAppColor(), PorterDuff.Mode.SRC_IN);
                String btnSubscribeDescription = app.getLanguageString("access_subscribe_button", "access_suffix_button");
                holder.btnSubscribe.setContentDescription(btnSubscribeDescription);

                holder.btnSubscribed.setVisibility(View.GONE);
            }
        }
        else {
            holder.lytSubscription.setVisibility(View.GONE);
        }

        // Show description
        holder.txtShowDescription.setText(item.show.getDescription());
    }

    private void setTitle(TitleViewHolder holder, String title) {

        holder.txtTitle.setText(title.trim());
    }

    /**
     * Sets icons and progress at bind time, so they are correct before the first timer tick. The
     * holder also keeps the item, so its updateProgress can repeat the same checks each second.
     */
    private void setAudible(AudibleViewHolder holder, PageItem item) {

        holder.setAudible(item.audible);

        // The episode image is always hidden in this list.
        holder.imgAudible.setVisibility(View.GONE);

        // Example: with numbering on, episode number 7 and title " Pilot " give "7. Pilot"; with
        // number 0 or numbering off the text is just "Pilot".
        if (showEpisodeNumbers && item.audible.podcastEpisode.podcastEpisodeNumber > 0) {
            holder.txtTitle.setText(item.audible.podcastEpisode.podcastEpisodeNumber + ". " + item.audible.title.trim());
        }
        else {
            holder.txtTitle.setText(item.audible.title.trim());
        }

        // Set play button
        holder.imgPlay.setTag(item.audible.toAudibleOnDemandItem());
        // The tag set just above carries the on-demand form of the item for the play listener.
        holder.imgPlay.setOnClickListener(playButtonListener);

        Log.d("STATE " + item.audible.title + ": " + app.isAudiblePlaying(item.audible));
        // Premium users, or anyone viewing an item not marked premium-only, get the play or pause
        // toggle; everyone else sees the premium lock instead.
        if (app.isUserPremium() || !item.audible.isPremiumOnly) {

            holder.imgPlay.setVisibility(View.VISIBLE);
            holder.imgPlayBackground.setVisibility(View.VISIBLE);
            holder.imgPremium.setVisibility(View.GONE);

            if (app.isAudiblePlaying(item.audible)) {
                holder.imgPlay.setImageResource(R.drawable.pause_small);
            }
            else {
                holder.imgPlay.setImageResource(R.drawable.play_small);
            }
        }
        else {
            holder.imgPlay.setVisibility(View.GONE);
            holder.imgPlayBackground.setVisibility(View.GONE);
            holder.imgPremium.setVisibility(View.VISIBLE);
        }

        // The lock icon shares the play listener and an equivalent tag, so a tap on it reaches the
        // same handler with the same item.
        holder.imgPremium.setTag(item.audible.toAudibleOnDemandItem());
        holder.imgPremium.setOnClickListener(playButtonListener);

        // Set progress
        OnDemandProgress.setOnDemandProgress(holder.txtInfo, holder.prgListen, item.audible.toAudibleOnDemandItem());

        // Set audible button
        holder.lytButton.setOnClickListener(audibleButtonListener);
        // A tap on the row carries the on-demand item in its tag, the same form the play button
        // uses.
        holder.lytButton.setTag(item.audible.toAudibleOnDemandItem());
        // The #TITLE# placeholder in the language string is replaced by the episode title; the
        // play and pause descriptions below are built the same way.
        final String audibleDescription = app.getLanguageString("access_audibles_audible_button", "access_suffix_button").replace("#TITLE#", item.audible.title);
        holder.lytButton.setContentDescription(audibleDescription);

        // Set button description
        if (app.isAudiblePlaying(item.audible)) {
            // Chosen from playback state at bind time; updateProgress changes icons but never
            // touches these content descriptions.
            final String pauseDescription = app.getLanguageString("access_audibles_pause_button").replace("#TITLE#", item.audible.title);
            holder.imgPlay.setContentDescription(pauseDescription);
            holder.imgPremium.setContentDescription(pauseDescription);
        }
        else {
            final String playDescription = app.getLanguageString("access_audibles_play_button").replace("#TITLE#", item.audible.title);
            holder.imgPlay.setContentDescription(playDescription);
            holder.imgPremium.setContentDescription(playDescription);
        }
    }

    /**
     * Mirrors setSignInButton and differs only in the listener; the title must be non-null.
     */
    private void setLoadMoreButton(ButtonViewHolder holder, String title) {

        holder.lytRow.setCardBackgroundColor(app.getAppBackgroundColor());
        holder.txtTitle.setText(title.trim());
        holder.txtTitle.setOnClickListener(loadMoreButtonListener);
    }

    /**
     * Caches the description row's views, so setDescription does no view lookups on rebind.
     */
    public static class DescriptionViewHolder extends RecyclerView.ViewHolder {

        FrameLayout btnShare;
        FrameLayout lytSubscription;
        RelativeLayout btnSubscribe;
        RelativeLayout btnSubscribed;
        TextView txtSubscribe;
        TextView txtSubscribed;
        TextView txtShowDescription;

        public DescriptionViewHolder(View view) {
            super(view);

            btnShare = (FrameLayout) view.findViewById(R.id.btnShare);
            lytSubscription = (FrameLayout) view.findViewById(R.id.lytSubscription);
            btnSubscribe = (RelativeLayout) view.findViewById(R.id.btnSubscribe);
            btnSubscribed = (RelativeLayout) view.findViewById(R.id.btnSubscribed);
            txtSubscribe = (TextView) view.findViewById(R.id.txtSubscribe);
            txtSubscribed = (TextView) view.findViewById(R.id.txtSubscribed);
            txtShowDescription = (TextView) view.findViewById(R.id.txtShowDescription);
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imgShow;
        ImageView imgPremium;

        public ImageViewHolder(View view) {
            super(view);

            imgShow = (ImageView) view.findViewById(R.id.imgShow);
            imgPremium = (ImageView) view.findViewById(R.id.imgPremium);
        }
    }

    /**
     * Shared by the sign-in and load-more rows; the root view must be a CardView, because the
     * constructor casts it.
     */
    public static class ButtonViewHolder extends RecyclerView.ViewHolder {

        CardView lytRow;
        TextView txtTitle;
        FrameLayout lytButton;

        public ButtonViewHolder(View view) {
            super(view);

            lytRow = (CardView) view;
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            lytButton = (FrameLayout) view.findViewById(R.id.lytButton);
        }
    }

    /**
     * Holds the inner horizontal list; its layout manager and adapter are set on each bind.
     */
    public static class SeasonsTabViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recSeasons;

        public SeasonsTabViewHolder(View view) {
            super(view);

            recSeasons = (RecyclerView) view.findViewById(R.id.recSeasons);
        }
    }

    /**
     * Episode row holder for AudibleItem data. It works like the package-level AudibleViewHolder,
     * but converts its item to an on-demand item on each tick and skips drawing while app or the
     * item is unset.
     */
    public static class AudibleViewHolder extends RecyclerView.ViewHolder {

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

        /**
         * Set in startProgressTimer and cleared in stopProgressTimer; updateProgress checks it
         * before touching the views.
         */
        ListenMainApplication app = null;

        AudibleItem audible = null;

        Handler handler = null;
        private Runnable progressTimer = new Runnable() {

            @Override
            public void run() {
                updateProgress();
            }
        };

        public AudibleViewHolder(View view) {
            super(view);

            lytRow = (RelativeLayout) view;
            imgAudible = (ImageView) view.findViewById(R.id.imgAudible);
            imgPlayBackground = view.findViewById(R.id.imgPlayBackground);
            imgPlay = (ImageView) view.findViewById(R.id.imgPlay);
            imgPremium = (ImageView) view.findViewById(R.id.imgPremium);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtShow = (TextView) view.findViewById(R.id.txtShow);
            txtInfo = (TextView) view.findViewById(R.id.txtInfo);
            prgListen = (ProgressBar) view.findViewById(R.id.prgListen);
            lytButton = (FrameLayout) view.findViewById(R.id.lytButton);
        }

        public void setAudible(AudibleItem audible) {
            this.audible = audible;
        }

        public void startProgressTimer() {

            app = ListenMainApplication.getInstance();

            // Posts one tick after 1000 ms; updateProgress below then refreshes at once and posts
            // another.
            handler = new Handler();
            handler.postDelayed(progressTimer, 1000);

            prgListen.setProgressTintList(ColorStateList.valueOf(app.getAppColor()));

            updateProgress();
        }

        public void stopProgressTimer() {

            app = null;

            // Removes every pending post of the runnable before the handler is dropped; this must
            // follow startProgressTimer, because handler is null until then.
            handler.removeCallbacks(progressTimer);
            handler = null;
        }

        private void updateProgress() {

            if (app != null && audible != null) {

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

                // Converted on each tick because OnDemandProgress works on on-demand items.
                OnDemandProgress.setOnDemandProgress(txtInfo, prgListen, audible.toAudibleOnDemandItem());
            }

            // Reposted even when nothing was drawn, so the loop stays alive until
            // stopProgressTimer.
            handler.postDelayed(progressTimer, 1000);
        }
    }

    /**
     * Used by both title row types.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle;

        public TitleViewHolder(View view) {
            super(view);

            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        }
    }

    public static class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View view) {
            super(view);
        }
    }
}
