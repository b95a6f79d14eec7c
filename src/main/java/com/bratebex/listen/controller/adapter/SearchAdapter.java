/*
 * Shows a mixed search result list: section titles, stations, shows, on-demand audio items,
 * load-more buttons and spacer rows. ListAdapter diffs each submitted list with
 * MyListDiffCallback. Each PageItem's type value is also its view type, and onCreateViewHolder and
 * onBindViewHolder use it to pick the layout and the bind method. Listeners set by the caller are
 * attached as rows are bound, and the row's data goes in the view tag. Station rows, and audio
 * rows through their own timer methods, refresh while attached to the window. When a new list is
 * applied, the list scrolls back to the top one second later.
 */
package com.bratebex.listen.controller.adapter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.search.SearchType;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.utils.MyListDiffCallback;
import com.bratebex.listen.utils.OnDemandProgress;
import com.bratebex.listen.view.GlideCircleTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvolia.framework.player.StreamingApplication;

import java.util.List;

public class SearchAdapter extends ListAdapter<PageItem, RecyclerView.ViewHolder> {

    /**
     * Log tag for the station holder's debug output.
     */
    private static final String TAG = "SearchAdapter";

    /**
     * Set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView.
     * onCurrentListChanged uses null to mean there is nothing to scroll.
     */
    private RecyclerView recItems;
    /**
     * Read once at construction, so the application instance must exist before the adapter is
     * created.
     */
    private ListenMainApplication app = ListenMainApplication.getInstance();
    private View.OnClickListener audibleButtonListener;
    private View.OnClickListener playButtonListener;
    private View.OnClickListener stationButtonListener;
    private View.OnClickListener showButtonListener;
    /**
     * Each listener is null until its setter runs. Rows bound earlier keep a null listener until
     * they are rebound.
     */
    private View.OnClickListener loadMoreButtonListener;


    // ******* SETTERS

    public void setAudibleButtonListener(View.OnClickListener audibleButtonListener) {

        this.audibleButtonListener = audibleButtonListener;
    }

    public void setPlayButtonListener(View.OnClickListener playButtonListener) {

        this.playButtonListener = playButtonListener;
    }

    public void setStationButtonListener(View.OnClickListener stationButtonListener) {

        this.stationButtonListener = stationButtonListener;
    }

    public void setShowButtonListener(View.OnClickListener showButtonListener) {

        this.showButtonListener = showButtonListener;
    }

    public void setLoadMoreButtonListener(View.OnClickListener loadMoreButtonListener) {

        this.loadMoreButtonListener = loadMoreButtonListener;
    }


    // ******* CONSTRUCTOR

    public SearchAdapter() {

        // MyListDiffCallback decides which items match across submitted lists, so only changed
        // rows rebind.
        super(new MyListDiffCallback());
    }

    // ******* LIST ADAPTER METHODS

    @Override
    public void onCurrentListChanged(@NonNull List<PageItem> previousList, @NonNull List<PageItem> currentList) {

        // Not attached to a RecyclerView yet, nothing to scroll
        if (recItems == null) {
            return;
        }

        // Waits 1000 ms before scrolling. The detach callback can set recItems to null during that
        // wait, so the field is checked again inside the runnable.
        recItems.postDelayed(() -> {

            if (recItems != null) {

                // Smooth-scrolls to position 0 using a fresh State. The RecyclerView must already
                // have a layout manager.
                recItems.getLayoutManager().smoothScrollToPosition(recItems, new RecyclerView.State(), 0);
            }

        }, 1000);
    }


    // ******* VIEW ADAPTER METHODS

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is the PageItemType value returned by getItemViewType. Each branch pairs one
        // type with its layout and holder.
        if (viewType == PageItemType.TITLE.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_title, parent, false);
            return new TitleViewHolder(view);

        } else if (viewType == PageItemType.AUDIBLE.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_audible, parent, false);
            return new AudibleViewHolder(view);

        } else if (viewType == PageItemType.STATION.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_station, parent, false);
            return new SearchAdapter.StationViewHolder(view);

        } else if (viewType == PageItemType.SHOW.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_show, parent, false);
            // Show rows reuse the highlighted-show holder from ShowAdapter.
            return new ShowAdapter.ShowHighlightedViewHolder(view);

        } else if (viewType == PageItemType.LOAD_MORE_BUTTON.getValue()) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_more_results, parent, false);
            return new SearchAdapter.ButtonViewHolder(view);

        } else if (viewType == PageItemType.DIVIDER.getValue()) {

            // 16dp
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_padding_16dp, parent, false);
            // Both divider types share one holder and differ only in layout height.
            // onBindViewHolder has no case for them, so they are never bound.
            return new AudibleDividerViewHolder(view);

        } else if (viewType == PageItemType.LARGE_DIVIDER.getValue()) {

            // 24dp
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_padding_24dp, parent, false);
            return new AudibleDividerViewHolder(view);
        }

        // Types not listed above get no holder, so submitted lists must contain only the types
        // handled here.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Reads from the list ListAdapter currently holds.
        PageItem item = getItem(position);

        // Each cast relies on onCreateViewHolder having built the matching holder for the same
        // type value.
        switch (item.type) {

            case TITLE:
                setTitle((TitleViewHolder) holder, item);
                break;

            case STATION:
                ((StationViewHolder) holder).setStation(item, stationButtonListener);
                break;

            case SHOW:
                setShowHighlighted((ShowAdapter.ShowHighlightedViewHolder) holder, item);
                break;

            case AUDIBLE:
                setAudible((AudibleViewHolder) holder, item);
                break;

            case LOAD_MORE_BUTTON:
                // The load-more title becomes the button text, and searchType becomes its tag.
                setLoadMoreButton((ButtonViewHolder) holder, item.title, item.searchType);
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {

        // Refreshing starts as a row appears. Station rows also update once immediately.
        if (holder instanceof AudibleViewHolder) {

            ((AudibleViewHolder) holder).startProgressTimer();
        }

        if (holder instanceof SearchAdapter.StationViewHolder) {

            ((SearchAdapter.StationViewHolder) holder).startProgressTimer();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {

        // Stopping on detach cancels the station row's pending refresh. Its handler must exist, so
        // a detach has to follow an attach.
        if (holder instanceof AudibleViewHolder) {

            ((AudibleViewHolder) holder).stopProgressTimer();
        }

        if (holder instanceof SearchAdapter.StationViewHolder) {

            ((SearchAdapter.StationViewHolder) holder).stopProgressTimer();
        }
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);

        // Stored so that onCurrentListChanged can scroll the list.
        recItems = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {

        super.onDetachedFromRecyclerView(recyclerView);

        // Cleared so that a pending delayed scroll does nothing.
        recItems = null;
    }

    @Override
    public int getItemViewType(int position) {

        PageItem item = getItem(position);
        // The PageItem type value is also the RecyclerView view type.
        return item.type.getValue();
    }


    // ******* UI METHODS

    private void setTitle(TitleViewHolder holder, PageItem item) {

        // Title
        holder.txtTitle.setText(item.title);
    }


    private void setShowHighlighted(ShowAdapter.ShowHighlightedViewHolder viewHolder, PageItem item) {

        // A null image URL clears the image, so a recycled row does not show the previous show's
        // picture.
        String imageUrl = item.show.getHighlightedImageUrl();
        if (imageUrl != null) {
            GlideApp.with(app)
                    .load(imageUrl)
                    .transform(new CircleCrop())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(viewHolder.imgShow);
        } else {
            GlideApp.with(app).clear(viewHolder.imgShow);
        }

        viewHolder.txtTitle.setText(item.show.getTitle());

        // For example, 1 gives "1 " plus the singular word, while 0 or 3 gives the plural word.
        if (item.show.numAudibles != 1) {
            viewHolder.txtDescription.setText(item.show.numAudibles + " " + app.getLanguageString("episodes_plural"));
        } else {
            viewHolder.txtDescription.setText(item.show.numAudibles + " " + app.getLanguageString("episode_singular"));
        }

        // Set max lines for description, depending whether the title is one or two lines
        viewHolder.txtTitle.post(new Runnable() {
            @Override
            public void run() {

                // Posting runs after layout, so getLineCount reflects how the title wrapped. A
                // two-line title gets 2 description lines, and any other count gets 3.
                if (viewHolder.txtTitle.getLineCount() == 2) {
                    viewHolder.txtDescription.setMaxLines(2);

                } else {
                    viewHolder.txtDescription.setMaxLines(3);
                }
            }
        });

        viewHolder.lytButton.setOnClickListener(showButtonListener);
        // The tag is the whole PageItem, so the show listener receives the full row item.
        viewHolder.lytButton.setTag(item);


        // Show premium flag at bottom only for free users on premium shows
        if (item.show.isPremiumOnly && !app.isUserPremium()) {
            viewHolder.imgPremiumTitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgPremiumTitle.setVisibility(View.GONE);
        }

        // Premium icon only for premium users on premium shows
        if (item.show.isPremiumOnly && app.isUserPremium()) {
            // Together with the check above, a premium-only show displays exactly one of the two
            // premium images, and other shows display neither.
            viewHolder.imgPremium.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgPremium.setVisibility(View.GONE);
        }

        // Accessibility
        String accessibilityText = app.getLanguageString("access_shows_show_button", "access_suffix_button");
        // The "#SHOW#" placeholder in the localized string is replaced by the show title.
        accessibilityText = accessibilityText.replace("#SHOW#", item.show.getTitle());
        viewHolder.lytButton.setContentDescription(accessibilityText);
    }


    private void setAudible(AudibleViewHolder holder, PageItem item) {

        // AUDIBLE rows must carry a non-null onDemand item.
        AudibleOnDemandItem audibleOnDemand = item.onDemand;

        // Image
        GlideApp.with(app)
                .load(audibleOnDemand.imageUrl)
                .transform(new CircleCrop())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.imgAudible);


        // Title
        holder.txtTitle.setText(audibleOnDemand.title.trim());

        // Progress
        holder.setAudible(audibleOnDemand);

        // Play button
        holder.imgPlay.setTag(audibleOnDemand);
        // The play and premium buttons share playButtonListener, and both carry the audio item as
        // their tag.
        holder.imgPlay.setOnClickListener(playButtonListener);

        // A free user on a premium-only item sees the premium button instead of play. Everyone
        // else sees play or pause.
        if (!app.isUserPremium() && audibleOnDemand.isPremiumOnly) {

            // Hide buttons
            holder.imgPlay.setVisibility(View.GONE);
            holder.imgPlayBackground.setVisibility(View.GONE);

            // Show premium button
            holder.imgPremium.setVisibility(View.VISIBLE);

        } else {

            // Show buttons
            holder.imgPlay.setVisibility(View.VISIBLE);
            holder.imgPlayBackground.setVisibility(View.VISIBLE);

            // Hide premium button
            holder.imgPremium.setVisibility(View.GONE);

            // Set Play/Pause image
            if (app.isAudiblePlaying(audibleOnDemand)) {
                // Shows pause only while the app reports this item as playing.
                holder.imgPlay.setImageResource(R.drawable.pause_small);
            } else {
                holder.imgPlay.setImageResource(R.drawable.play_small);
            }
        }

        // Premium button
        holder.imgPremium.setTag(audibleOnDemand);
        holder.imgPremium.setOnClickListener(playButtonListener);


        // Colours
        int textColour;
        // A new ColorMatrix is the identity. Saturation 0 turns the image grey for expired items,
        // and 1 keeps its colour.
        ColorMatrix colorMatrix = new ColorMatrix();

        if (audibleOnDemand.isExpired()) {

            // Greyscale
            textColour = app.getResources().getColor(R.color.grey_777);
            holder.txtTitle.setTextColor(textColour);
            holder.txtInfo.setTextColor(textColour);
            colorMatrix.setSaturation(0);

            // Reset the progress bar
            holder.prgListen.setProgress(0);

            // Clear the click and accessibility state left by a recycled row
            holder.lytButton.setOnClickListener(null);
            holder.lytButton.setTag(null);
            holder.lytButton.setContentDescription(null);

        } else {

            // Colour
            textColour = app.getResources().getColor(R.color.grey_555);
            holder.txtTitle.setTextColor(textColour);
            holder.txtInfo.setTextColor(textColour);
            colorMatrix.setSaturation(1);

            // Progress
            OnDemandProgress.setOnDemandProgress(holder.txtInfo, holder.prgListen, audibleOnDemand);

            // Set onClick
            holder.lytButton.setOnClickListener(audibleButtonListener);
            // The tag gives the audio item to the listener.
            holder.lytButton.setTag(audibleOnDemand);

            // Accessibility
            String accessibilityText = app.getLanguageString("access_audibles_audible_button", "access_suffix_button");
            accessibilityText = accessibilityText.replace("#TITLE#", audibleOnDemand.title);
            // The "#TITLE#" placeholder is replaced by the audio item's title.
            holder.lytButton.setContentDescription(accessibilityText);
        }

        // Apply the colours
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        // The filter is set in both branches, so a recycled row never keeps a greyscale filter it
        // no longer needs.
        holder.imgAudible.setColorFilter(filter);
    }


    /**
     * The title must be non-null, because it is trimmed.
     */
    private void setLoadMoreButton(SearchAdapter.ButtonViewHolder holder, String title, SearchType searchType) {

        // Button background
        holder.lytRow.setCardBackgroundColor(app.getAppBackgroundColor());

        // Title
        holder.txtTitle.setText(title.trim());
        // The listener goes on the text view, and the SearchType tag tells it which result
        // category to extend.
        holder.txtTitle.setOnClickListener(loadMoreButtonListener);
        holder.txtTitle.setTag(searchType);
    }


    // ******* VIEW HOLDER

    public static class ButtonViewHolder extends RecyclerView.ViewHolder {

        CardView lytRow;
        TextView txtTitle;
        FrameLayout lytButton;

        public ButtonViewHolder(View v) {
            super(v);

            lytRow = (CardView) v;
            txtTitle = v.findViewById(R.id.txtTitle);

            lytButton = v.findViewById(R.id.lytButton);
        }
    }


    /**
     * Station row holder. While attached to the window, it refreshes the play and premium state
     * every 1000 ms through progressTimer posted on a Handler.
     */
    public class StationViewHolder extends RecyclerView.ViewHolder {

        View lytRow;
        ImageView imgPremiumTitle, imgStation, imgPlay, imgPremium;
        View imgPlayBackground;
        TextView txtStationName;
        FrameLayout lytButton;
        ListenMainApplication app;

        /**
         * The station bound most recently. It stays null until setStation runs, and updateProgress
         * does nothing while it is null.
         */
        StationListItem stationListItem = null;

        /**
         * Created in startProgressTimer and set back to null in stopProgressTimer.
         */
        Handler handler = null;
        /**
         * One Runnable instance is reused, so removeCallbacks can cancel the pending tick.
         */
        private Runnable progressTimer = () -> updateProgress();


        public StationViewHolder(View v) {
            super(v);

            lytRow = v;
            imgPremiumTitle = v.findViewById(R.id.imgPremiumTitle);
            imgStation = v.findViewById(R.id.imgStation);
            imgPlay = v.findViewById(R.id.imgPlay);
            imgPlayBackground = v.findViewById(R.id.imgPlayBackground);
            imgPremium = v.findViewById(R.id.imgPremium);
            txtStationName = v.findViewById(R.id.txtStationName);

            lytButton = v.findViewById(R.id.lytButton);

            app = ListenMainApplication.getInstance();
        }

        public void setStation(PageItem item, View.OnClickListener stationLogoButtonListener) {

            Log.d(TAG, "setStation()");

            // Kept so that each updateProgress tick can read the bound station.
            stationListItem = item.station;

            app = ListenMainApplication.getInstance();
            // If the application instance is null, nothing in the row is bound.
            if (app != null) {

                Log.d(TAG, "app: " + app);
                Log.d(TAG, "imgStation: " + imgStation);
                Log.d(TAG, "imgUrl: " + app.getStationListenBarLogoUrl(item.station.stationCode) );

                try {
                    GlideApp.with(app)
                            .load(app.getStationListenBarLogoUrl(item.station.stationCode))
                            .transform(new GlideCircleTransformation())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imgStation);
                } catch (Exception e) {
                }

                // Station Name
                txtStationName.setText(item.station.getName());

                // Show premium flag for premium stations, or premium-enabled stations for premium users
                if (item.station.isPremium() || (app.isUserPremium() && item.station.premiumEnabled == 1)) {

                    // Show premium crown
                    imgPremiumTitle.setVisibility(View.VISIBLE);
                    // Premium users see the gold crown, and other users see the crown-and-title
                    // image.
                    imgPremiumTitle.setImageResource(app.isUserPremium() ? R.drawable.crown_gold : R.drawable.crown_and_title);

                } else {

                    // Hide the premium crown
                    imgPremiumTitle.setVisibility(View.GONE);
                }

                lytRow.setOnClickListener(stationLogoButtonListener);
                lytRow.setHapticFeedbackEnabled(true);
                // The row and the play button both carry the station as their tag and share one
                // listener.
                lytRow.setTag(item.station);

                // Play button
                imgPlay.setOnClickListener(stationLogoButtonListener);
                imgPlay.setHapticFeedbackEnabled(true);
                imgPlay.setTag(item.station);

                // Accessibility
                String accessibilityText = app.getLanguageString("access_home_station_button", "access_suffix_button");
                // The "#STATION#" placeholder is replaced by the station name.
                accessibilityText = accessibilityText.replace("#STATION#", item.station.stationName);
                lytButton.setContentDescription(accessibilityText);
            }
        }

        public void startProgressTimer() {

            Log.d(TAG, "startProgressTimer()");

            app = ListenMainApplication.getInstance();

            handler = new Handler();
            // The first tick runs in 1000 ms and each tick schedules the next. The direct call
            // updates the row immediately.
            handler.postDelayed(progressTimer, 1000);
            updateProgress();

        }

        public void stopProgressTimer() {

            Log.d(TAG, "stopProgressTimer()");

            // Cleared while detached. startProgressTimer fetches it again.
            app = null;

            // Cancels the pending tick. The handler must be non-null, so this needs a preceding
            // startProgressTimer.
            handler.removeCallbacks(progressTimer);
            handler = null;
        }

        private void updateProgress() {

            // Without a bound station there is no update and no reschedule, so the one-second loop
            // ends.
            if (stationListItem != null) {

                if (!app.isUserPremium() && stationListItem.isPremium()) {
                    // Hide buttons
                    imgPlay.setVisibility(View.GONE);
                    imgPlayBackground.setVisibility(View.GONE);

                    // Show premium flag
                    imgPremium.setVisibility(View.VISIBLE);
                } else {
                    // Show buttons
                    imgPlay.setVisibility(View.VISIBLE);
                    imgPlayBackground.setVisibility(View.VISIBLE);

                    // Hide premium flag
                    imgPremium.setVisibility(View.GONE);
                }


                // Update the play button
                if (app.currentStation != null && app.currentStation.getRootAttribute("name").equals(stationListItem.stationName)) {

                    if (app.getCurrentStreamingState() == StreamingApplication.PlayerState.PLAYING) {
                        imgPlay.setImageResource(R.drawable.stop_small);
                    } else {
                        imgPlay.setImageResource(R.drawable.play_small);
                    }

                } else {
                    imgPlay.setImageResource(R.drawable.play_small);
                }

                // Reschedule
                handler.postDelayed(progressTimer, 1000);
            }

        }
    }

}
