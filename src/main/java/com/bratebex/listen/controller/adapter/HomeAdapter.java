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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.bratebex.listen.model.welredor.WelredorManager;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.view.SpeedLinearLayoutManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.welredor.android.ads.WelredorAdManagerAdRequestBuilder;

import java.util.ArrayList;

/**
 * Builds the home page from PageItems of mixed types (HomePageManager and
 * HomeAggregatorPageManager). The view type is the PageItemType value.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface PromoListListener {
        /** The user moved the promo list by hand, so its next automatic step waits again. */
        void onChange();
    }

    private ListenMainApplication app;
    private ArrayList<PageItem> items;

    private View.OnClickListener moreStationsButtonListener;
    private View.OnClickListener stationButtonListener;
    private View.OnClickListener stationMoreListener;
    private View.OnClickListener messageStationButtonListener;
    private View.OnClickListener playlistButtonListener;
    private View.OnClickListener promoGenericButtonListener;
    private View.OnClickListener promoAudioButtonListener;
    private View.OnClickListener promoTopCloseButtonListener;
    private View.OnClickListener promoPremiumButtonListener;
    private View.OnClickListener audibleButtonListener;
    private View.OnClickListener playButtonListener;
    private View.OnClickListener viewAllButtonListener;
    private View.OnClickListener videoEventButtonListener;
    private View.OnClickListener showButtonListener;
    private PromoListListener promoListListener;
    private AdSize adSize;
    // binds the featured video event row as the shows page binds it (ShowAdapter.setVideoEvent)
    private final ShowAdapter eventRows = new ShowAdapter(null);

    // the rows that show lists of their own, while they are bound
    private PromoListViewHolder promoListHolder;
    private ContinueListeningViewHolder continueListeningHolder;
    private boolean promoListChanged = true;

    public HomeAdapter(ArrayList<PageItem> items) {
        this.items = items;
        app = ListenMainApplication.getInstance();
    }

    public void setMoreStationsButtonListener(View.OnClickListener listener) { this.moreStationsButtonListener = listener; }

    public void setStationButtonListener(View.OnClickListener listener) { this.stationButtonListener = listener; }

    public void setStationMoreListener(View.OnClickListener listener) { this.stationMoreListener = listener; }

    public void setMessageStationButtonListener(View.OnClickListener listener) { this.messageStationButtonListener = listener; }

    public void setPlaylistButtonListener(View.OnClickListener listener) { this.playlistButtonListener = listener; }

    public void setPromoGenericButtonListener(View.OnClickListener listener) { this.promoGenericButtonListener = listener; }

    public void setPromoAudioButtonListener(View.OnClickListener listener) { this.promoAudioButtonListener = listener; }

    public void setPromoTopCloseButtonListener(View.OnClickListener listener) { this.promoTopCloseButtonListener = listener; }

    public void setPromoPremiumButtonListener(View.OnClickListener listener) { this.promoPremiumButtonListener = listener; }

    public void setAudibleButtonListener(View.OnClickListener listener) { this.audibleButtonListener = listener; }

    public void setPlayButtonListener(View.OnClickListener listener) { this.playButtonListener = listener; }

    public void setViewAllButtonListener(View.OnClickListener listener) { this.viewAllButtonListener = listener; }

    public void setVideoEventButtonListener(View.OnClickListener listener) {
        this.videoEventButtonListener = listener;
        eventRows.setVideoEventButtonListener(listener);
    }

    public void setShowButtonListener(View.OnClickListener listener) { this.showButtonListener = listener; }

    public void setPromoListListener(PromoListListener promoListListener) { this.promoListListener = promoListListener; }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    /**
     * Rebinds every row. With promoListChanged the promo list starts again from its first block;
     * otherwise it stays where it is.
     */
    public void notifyDataSetChanged(boolean promoListChanged) {
        this.promoListChanged = promoListChanged;
        notifyDataSetChanged();
    }

    /** Gives the continue-listening row the listening manager's current audibles. */
    public void notifyContinueListeningChanged() {
        if (continueListeningHolder != null) {
            continueListeningHolder.adapter.submitList(new ArrayList<>(ListeningManager.getInstance().getAudibles()));
        }
    }

    /** Moves the promo list on to its next block. */
    public void notifyPromoListChanged() {
        if (promoListHolder != null && promoListHolder.adapter != null) {
            int next = promoListHolder.layoutManager.findFirstVisibleItemPosition() + 1;
            if (next > 0 && next < promoListHolder.adapter.getItemCount()) {
                promoListHolder.recItems.smoothScrollToPosition(next);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        long id = baseItemId(items.get(position));
        // the same type and key keep their id across rebuilds; repeats of both are counted on
        int repeat = 0;
        for (int i = 0; i < position; i++) {
            if (baseItemId(items.get(i)) == id) repeat++;
        }
        return id + ((long) repeat << 48);
    }

    private long baseItemId(PageItem item) {
        String key;
        if (item.station != null) key = item.station.stationCode;
        else if (item.block != null) key = item.block.slug != null ? item.block.slug : item.block.title;
        else if (item.show != null) key = item.show.id;
        else if (item.videoEventItem != null) key = item.videoEventItem.getTitle();
        else key = item.title;
        return (long) item.type.getValue() << 32 | (key == null ? 0 : key.hashCode() & 0xffffffffL);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type.getValue();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        PageItemType type = PageItemType.fromInt(viewType);
        switch (type) {
            case TITLE:
                return new TitleViewHolder(inflater.inflate(R.layout.row_title, parent, false));
            case TITLE_NO_PADDING:
                return new TitleViewHolder(inflater.inflate(R.layout.row_title_no_bottom_padding, parent, false));
            case LISTEN_LIVE:
                return new ListenLiveViewHolder(inflater.inflate(R.layout.row_home_listen_live, parent, false));
            case LARGE_DIVIDER:
                return new DividerViewHolder(inflater.inflate(R.layout.row_divider_large, parent, false));
            case STATION:
                return new StationViewHolder(inflater.inflate(R.layout.row_home_station, parent, false));
            case PROMO_TOP:
                return new PromoTopViewHolder(inflater.inflate(R.layout.row_promo_top, parent, false));
            case PROMO_TOP_LIST:
                return new PromoListViewHolder(inflater.inflate(R.layout.row_show_highlighted_list, parent, false));
            case PROMO_GENERIC:
                return new PromoGenericViewHolder(inflater.inflate(R.layout.row_promo_generic, parent, false));
            case PROMO_AUDIO:
                return new PromoAudioViewHolder(inflater.inflate(R.layout.row_promo_audio, parent, false));
            case PROMO_PREMIUM:
                return new PromoPremiumViewHolder(inflater.inflate(R.layout.row_promo_premium, parent, false));
            case MESSAGE_STATION:
                return new ButtonViewHolder(inflater.inflate(R.layout.row_home_message_station, parent, false));
            case PLAYLIST:
                return new ButtonViewHolder(inflater.inflate(R.layout.row_home_playlist, parent, false));
            case SHOWS:
                return new ButtonViewHolder(inflater.inflate(R.layout.row_home_shows, parent, false));
            case AD:
                return new AdViewHolder(inflater.inflate(R.layout.row_ad_list_banner, parent, false));
            case AD_NO_BLOCKS:
                return new AdViewHolder(inflater.inflate(R.layout.row_ad_list_banner_no_blocks, parent, false));
            case CONTINUE_LISTENING:
                return new ContinueListeningViewHolder(inflater.inflate(R.layout.row_continue_listening_list, parent, false));
            case SHOW_HIGHLIGHTED:
                return new ShowAdapter.ShowHighlightedViewHolder(inflater.inflate(R.layout.row_show_highlighted, parent, false));
            case PODCAST_HIGHLIGHTED_LIST:
                return new ShowAdapter.ShowHighlightedListViewHolder(inflater.inflate(R.layout.row_show_highlighted_list, parent, false));
            case VIDEO_EVENT:
                return new VideoEventViewHolder(inflater.inflate(R.layout.row_home_video_featured_event, parent, false));
            case VIDEO_EVENT_LIST:
                return new VideoEventListViewHolder(inflater.inflate(R.layout.row_video_event_list, parent, false));
            default:
                // a type the home page managers never give: an empty row
                return new DividerViewHolder(new View(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageItem item = items.get(position);
        switch (item.type) {
            case TITLE:
            case TITLE_NO_PADDING:
                ((TitleViewHolder) holder).txtTitle.setText(item.title);
                break;
            case LISTEN_LIVE:
                setListenLive((ListenLiveViewHolder) holder, item);
                break;
            case STATION:
                ((StationViewHolder) holder).setStation(item, stationButtonListener, stationMoreListener);
                break;
            case PROMO_TOP:
                setPromoTop((PromoTopViewHolder) holder, item);
                break;
            case PROMO_TOP_LIST:
                setPromoList((PromoListViewHolder) holder, item);
                break;
            case PROMO_GENERIC:
                setPromoGeneric((PromoGenericViewHolder) holder, item);
                break;
            case PROMO_AUDIO:
                setPromoAudio((PromoAudioViewHolder) holder, item);
                break;
            case PROMO_PREMIUM:
                setPromoPremium((PromoPremiumViewHolder) holder, item);
                break;
            case MESSAGE_STATION:
                setButton((ButtonViewHolder) holder, app.getLanguageString("home_message_station_button"), messageStationButtonListener);
                break;
            case PLAYLIST:
                setButton((ButtonViewHolder) holder, app.getLanguageString("home_playlist_button"), playlistButtonListener);
                break;
            case SHOWS:
                // the brand's shows button: the listener reads the item from the tag
                setButton((ButtonViewHolder) holder, item.title + " " + app.getLanguageString("home_shows_button"), showButtonListener);
                ((ButtonViewHolder) holder).lytButton.setTag(item);
                break;
            case AD:
            case AD_NO_BLOCKS:
                setAd((AdViewHolder) holder, item);
                break;
            case CONTINUE_LISTENING:
                setContinueListening((ContinueListeningViewHolder) holder);
                break;
            case SHOW_HIGHLIGHTED:
                setShowHighlighted((ShowAdapter.ShowHighlightedViewHolder) holder, item);
                break;
            case PODCAST_HIGHLIGHTED_LIST:
                setPodcastList((ShowAdapter.ShowHighlightedListViewHolder) holder, item);
                break;
            case VIDEO_EVENT:
                eventRows.setVideoEvent((VideoEventViewHolder) holder, item);
                break;
            case VIDEO_EVENT_LIST:
                setVideoEventList((VideoEventListViewHolder) holder, item);
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof VideoEventViewHolder) {
            ((VideoEventViewHolder) holder).startTimer();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof VideoEventViewHolder) {
            ((VideoEventViewHolder) holder).stopTimer();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder == promoListHolder) promoListHolder = null;
        if (holder == continueListeningHolder) continueListeningHolder = null;
    }

    private void setListenLive(ListenLiveViewHolder holder, PageItem item) {
        holder.txtTitle.setText(item.title);
        holder.btnMoreStations.setText(item.buttonTitle);
        holder.btnMoreStations.setOnClickListener(moreStationsButtonListener);
        holder.btnMoreStations.setContentDescription(app.getLanguageString("access_home_more_stations_button", "access_suffix_button"));
    }

    private void setPromoTop(PromoTopViewHolder holder, PageItem item) {
        String url = item.block.getHighlightedImageUrl();
        if (url != null) {
            GlideApp.with(app).load(url).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imgPromo);
        }
        holder.imgPremium.setVisibility(item.block.isPremiumOnly ? View.VISIBLE : View.GONE);
        holder.lytButton.setOnClickListener(promoGenericButtonListener);
        holder.lytButton.setTag(item.block);
        holder.lytButton.setContentDescription(app.getLanguageString("access_home_promo_button", "access_suffix_button").replace("#TITLE#", item.block.title));
        if (holder.btnClose != null) {
            holder.btnClose.setOnClickListener(promoTopCloseButtonListener);
            holder.btnClose.setTag(item.block);
        }
    }

    private void setPromoList(final PromoListViewHolder holder, PageItem item) {
        promoListHolder = holder;
        // closed blocks stay out of the list
        ArrayList<PageItem> blocks = new ArrayList<>();
        for (PageItem block : item.highlightedItems) {
            if (block.block == null || !block.block.closed) blocks.add(block);
        }
        if (holder.adapter == null || promoListChanged) {
            holder.adapter = new PromoTopAdapter(blocks);
            holder.adapter.setPromoButtonListener(promoGenericButtonListener);
            holder.recItems.setAdapter(holder.adapter);
            promoListChanged = false;
            if (promoListListener != null) promoListListener.onChange();
        }
    }

    private void setPromoGeneric(PromoGenericViewHolder holder, PageItem item) {
        String url = item.block.getImageUrl();
        if (url != null) {
            GlideApp.with(app).load(url).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imgPromo);
        }
        holder.imgType.setImageResource(item.block.getTypeImageResId());
        holder.imgPremium.setVisibility(item.block.isPremiumOnly ? View.VISIBLE : View.GONE);
        holder.txtTitle.setText(item.block.title);
        String info = item.block.getInfoText();
        holder.txtInfo.setText(info);
        holder.txtInfo.setVisibility(info != null ? View.VISIBLE : View.GONE);
        holder.lytButton.setOnClickListener(promoGenericButtonListener);
        holder.lytButton.setTag(item.block);
        holder.lytButton.setContentDescription(app.getLanguageString("access_home_promo_button", "access_suffix_button").replace("#TITLE#", item.block.title));
    }

    private void setPromoAudio(PromoAudioViewHolder holder, PageItem item) {
        setPromoGeneric(holder, item);
        holder.lytButton.setOnClickListener(null);
        setPromoAudioButton(holder.lytButton1, holder.txtButton1, item, 0);
        setPromoAudioButton(holder.lytButton2, holder.txtButton2, item, 1);
    }

    private void setPromoAudioButton(View button, TextView txtButton, PageItem item, int buttonIdx) {
        String text = item.block.getButtonText(buttonIdx);
        button.setVisibility(text != null ? View.VISIBLE : View.GONE);
        txtButton.setText(text);
        // the listener reads the block and the button's index from these two tags
        button.setTag(R.string.block_button_1, item.block);
        button.setTag(R.string.block_button_2, buttonIdx);
        button.setOnClickListener(promoAudioButtonListener);
    }

    private void setPromoPremium(PromoPremiumViewHolder holder, PageItem item) {
        holder.txtPremiumInfo.setText(item.title);
        holder.txtPremiumButton.setText(app.getLanguageString("premium_multi_premium"));
        holder.lytPremiumButton.setOnClickListener(promoPremiumButtonListener);
        holder.lytPremiumButton.setContentDescription(app.getLanguageString("access_settings_premium_button", "access_suffix_button"));
    }

    private void setButton(ButtonViewHolder holder, String text, View.OnClickListener listener) {
        holder.txtButton.setText(text);
        holder.lytButton.setOnClickListener(listener);
    }

    private void setAd(final AdViewHolder holder, PageItem item) {
        String adUnitId = item.title;
        if (holder.adView != null && adUnitId != null && adUnitId.equals(holder.adView.getAdUnitId())) return;
        if (holder.adView != null) {
            holder.adView.destroy();
            holder.lytAd.removeView(holder.adView);
        }
        holder.lytAd.setVisibility(View.GONE);
        holder.adView = new AdManagerAdView(holder.itemView.getContext());
        holder.adView.setAdUnitId(adUnitId);
        if (adSize != null) holder.adView.setAdSizes(adSize);
        holder.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                holder.lytAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("HomeAdapter", "ad: " + loadAdError.getMessage());
                holder.lytAd.setVisibility(View.GONE);
            }
        });
        holder.lytAd.addView(holder.adView);
        try {
            holder.adView.loadAd(new WelredorAdManagerAdRequestBuilder(WelredorManager.getInstance().getWelredor()).build());
        } catch (Exception ex) {
            Log.e("HomeAdapter", "ad request: " + ex.getMessage());
        }
    }

    private void setContinueListening(ContinueListeningViewHolder holder) {
        continueListeningHolder = holder;
        holder.txtTitle.setText(app.getLanguageString("home_continue_listening_header"));
        holder.btnViewAll.setText(app.getLanguageString("home_continue_listening_view_all"));
        holder.btnViewAll.setOnClickListener(viewAllButtonListener);
        holder.adapter.setAudibleButtonListener(audibleButtonListener);
        holder.adapter.setPlayButtonListener(playButtonListener);
        holder.adapter.submitList(new ArrayList<>(ListeningManager.getInstance().getAudibles()));
    }

    private void setShowHighlighted(ShowAdapter.ShowHighlightedViewHolder holder, PageItem item) {
        String url = item.show.getHighlightedImageUrl();
        if (url != null) {
            GlideApp.with(app).load(url).override(600, 600).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imgShow);
            GlideApp.with(app).load(url).override(600, 600).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imgShowBack);
        }
        holder.txtTitle.setText(item.show.getTitle());
        holder.txtDescription.setText(item.show.getDescription());
        holder.lytButton.setOnClickListener(showButtonListener);
        holder.lytButton.setTag(item);
        holder.imgShowBack.setTransitionName(item.show.getTitle());
        holder.imgPremiumTitle.setVisibility(item.show.isPremiumOnly && !app.isUserPremium() ? View.VISIBLE : View.GONE);
        holder.imgPremium.setVisibility(item.show.isPremiumOnly && app.isUserPremium() ? View.VISIBLE : View.GONE);
        holder.lytButton.setContentDescription(app.getLanguageString("access_shows_show_button", "access_suffix_button").replace("#SHOW#", item.show.getTitle()));
    }

    private void setPodcastList(ShowAdapter.ShowHighlightedListViewHolder holder, PageItem item) {
        holder.recItems.setHasFixedSize(true);
        holder.recItems.setNestedScrollingEnabled(false);
        holder.recItems.setLayoutManager(holder.highlightedItemsLayoutManager);
        holder.showHighlightedAdapter = new ShowHighlightedAdapter(item.highlightedItems);
        holder.showHighlightedAdapter.setShowButtonListener(showButtonListener);
        holder.recItems.setAdapter(holder.showHighlightedAdapter);
    }

    private void setVideoEventList(VideoEventListViewHolder holder, PageItem item) {
        holder.recItems.setHasFixedSize(true);
        holder.recItems.setNestedScrollingEnabled(false);
        holder.recItems.setLayoutManager(holder.videoEventsLayoutManager);
        VideoEventAdapter adapter = new VideoEventAdapter(item.videoEventItems);
        adapter.setEventButtonListener(videoEventButtonListener);
        holder.recItems.setAdapter(adapter);
    }

    static class DividerViewHolder extends RecyclerView.ViewHolder {
        DividerViewHolder(View view) {
            super(view);
        }
    }

    static class ListenLiveViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        TextView btnMoreStations;

        ListenLiveViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            btnMoreStations = view.findViewById(R.id.btnMoreStations);
        }
    }

    static class PromoTopViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPromo;
        ImageView imgPremium;
        View btnClose;
        FrameLayout lytButton;

        PromoTopViewHolder(View view) {
            super(view);
            imgPromo = view.findViewById(R.id.imgPromo);
            imgPremium = view.findViewById(R.id.imgPremium);
            btnClose = view.findViewById(R.id.btnClose);
            lytButton = view.findViewById(R.id.lytButton);
        }
    }

    class PromoListViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recItems;
        SpeedLinearLayoutManager layoutManager;
        PromoTopAdapter adapter;

        PromoListViewHolder(View view) {
            super(view);
            recItems = view.findViewById(R.id.recItems);
            layoutManager = new SpeedLinearLayoutManager(ListenMainApplication.getInstance());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recItems.setLayoutManager(layoutManager);
            recItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // a drag by the user puts the next automatic step off again
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING && promoListListener != null) {
                        promoListListener.onChange();
                    }
                }
            });
        }
    }

    static class PromoGenericViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPromo;
        ImageView imgType;
        ImageView imgPremium;
        TextView txtTitle;
        TextView txtInfo;
        FrameLayout lytButton;

        PromoGenericViewHolder(View view) {
            super(view);
            imgPromo = view.findViewById(R.id.imgPromo);
            imgType = view.findViewById(R.id.imgType);
            imgPremium = view.findViewById(R.id.imgPremium);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtInfo = view.findViewById(R.id.txtInfo);
            lytButton = view.findViewById(R.id.lytButton);
        }
    }

    static class PromoAudioViewHolder extends PromoGenericViewHolder {
        FrameLayout lytButton1;
        FrameLayout lytButton2;
        TextView txtButton1;
        TextView txtButton2;

        PromoAudioViewHolder(View view) {
            super(view);
            lytButton1 = view.findViewById(R.id.lytButton1);
            lytButton2 = view.findViewById(R.id.lytButton2);
            txtButton1 = view.findViewById(R.id.txtButton1);
            txtButton2 = view.findViewById(R.id.txtButton2);
        }
    }

    static class PromoPremiumViewHolder extends RecyclerView.ViewHolder {
        TextView txtPremiumInfo;
        TextView txtPremiumButton;
        FrameLayout lytPremiumButton;

        PromoPremiumViewHolder(View view) {
            super(view);
            txtPremiumInfo = view.findViewById(R.id.txtPremiumInfo);
            txtPremiumButton = view.findViewById(R.id.txtPremiumButton);
            lytPremiumButton = view.findViewById(R.id.lytPremiumButton);
        }
    }

    static class ButtonViewHolder extends RecyclerView.ViewHolder {
        TextView txtButton;
        FrameLayout lytButton;

        ButtonViewHolder(View view) {
            super(view);
            txtButton = view.findViewById(R.id.txtButton);
            lytButton = view.findViewById(R.id.lytButton);
        }
    }

    static class AdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout lytAd;
        AdManagerAdView adView;

        AdViewHolder(View view) {
            super(view);
            lytAd = (FrameLayout) view;
        }
    }

    static class ContinueListeningViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        TextView btnViewAll;
        RecyclerView recItems;
        ContinueListeningAdapter adapter = new ContinueListeningAdapter();

        ContinueListeningViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            btnViewAll = view.findViewById(R.id.btnViewAll);
            recItems = view.findViewById(R.id.recItems);
            SpeedLinearLayoutManager layoutManager = new SpeedLinearLayoutManager(ListenMainApplication.getInstance());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recItems.setLayoutManager(layoutManager);
            recItems.setAdapter(adapter);
        }
    }

    /**
     * A featured video event: its heading, image and button, with the live status refreshed every
     * 10 seconds while the row is on screen.
     */
    public static class VideoEventViewHolder extends RecyclerView.ViewHolder {
        View lytHeading;
        ImageView imgEvent;
        ImageView imgPremium;
        TextView txtEventTitle;
        TextView txtButton;
        LinearLayout lytEventStreamStatus;
        TextView txtEventStreamStatus;
        CardView carButton;
        FrameLayout lytButton;
        Handler handler = null;
        VideoEventItem item = null;
        ListenMainApplication app = ListenMainApplication.getInstance();

        public VideoEventViewHolder(View view) {
            super(view);
            lytHeading = view.findViewById(R.id.lytHeading);
            imgEvent = view.findViewById(R.id.imgEvent);
            imgPremium = view.findViewById(R.id.imgPremium);
            txtEventTitle = view.findViewById(R.id.txtEventTitle);
            txtButton = view.findViewById(R.id.txtButton);
            lytEventStreamStatus = view.findViewById(R.id.lytEventStreamStatus);
            txtEventStreamStatus = view.findViewById(R.id.txtEventStreamStatus);
            carButton = view.findViewById(R.id.carButton);
            lytButton = view.findViewById(R.id.lytButton);
        }

        public void setItem(VideoEventItem pItem) {
            this.item = pItem;
        }

        public void startTimer() {
            handler = new Handler();
            handler.postDelayed(progressTimer, 10000);
            update();
        }

        public void stopTimer() {
            if (handler != null) {
                handler.removeCallbacks(progressTimer);
                handler = null;
            }
        }

        private Runnable progressTimer = new Runnable() {
            @Override
            public void run() {
                update();
            }
        };

        /** Sets the button text and the live status from the item, then waits for the next tick. */
        public void update() {
            if (item == null) return;
            VideoManager.getInstance().updateLiveStreamStatus(lytEventStreamStatus, txtEventStreamStatus, item);
            if (item.isPost()) {
                txtButton.setText(app.getLanguageString("video_watch_now"));
            } else if (item.isLive()) {
                txtButton.setText(app.getLanguageString("video_watch_live"));
            } else {
                txtButton.setText(app.getLanguageString("video_view_event"));
            }
            if (handler != null) {
                handler.removeCallbacks(progressTimer);
                handler.postDelayed(progressTimer, 10000);
            }
        }
    }
}
