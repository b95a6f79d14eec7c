/*
 * Renders a mixed page of PageItem rows: titles, a sign-in button, shows, highlighted shows,
 * podcasts, single video events, and horizontal nested lists of highlighted shows or video events.
 * getItemViewType returns each item's PageItemType value, onCreateViewHolder maps that value to a
 * layout and holder class, and onBindViewHolder switches on the same type to a setter that fills
 * the holder. Click listeners set from outside are copied onto buttons at bind time, with the
 * bound item stored as the view tag. The static fields mScrollX and showHighlightedAnim are shared
 * by every instance. They keep the nested highlighted lists' horizontal offset and a one-time
 * intro scroll across rebinds and adapter recreation. Video event holders run a timer only while
 * attached to the window.
 */
package com.bratebex.listen.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.video.VideoManager;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.view.SpeedLinearLayoutManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;

public class ShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ListenMainApplication app;

    private ArrayList<PageItem> items;
    private View.OnClickListener showButtonListener;
    private View.OnClickListener signInButtonListener;
    private View.OnClickListener videoEventButtonListener;
    /**
     * Running horizontal offset of the nested highlighted lists, added to by mTotalScrollListener.
     * It is static, so it outlives any one adapter. It is read and reset to zero when a
     * highlighted list is rebound.
     */
    private static int mScrollX;
    /**
     * Starts true, and the first highlighted list bound sets it to false. Nothing in this class
     * sets it back, so the intro scroll runs once per process.
     */
    private static boolean showHighlightedAnim = true;



    /**
     * Adds every horizontal scroll delta to mScrollX and clamps the total at zero. For example,
     * scrolling +300 then -450 gives -150, which is clamped to 0.
     */
    private RecyclerView.OnScrollListener mTotalScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            mScrollX += dx;
            if (mScrollX<0) mScrollX = 0;
        }
    };


    public void setShowButtonListener(View.OnClickListener showButtonListener) {
        this.showButtonListener = showButtonListener;
    }


    public void setSignInButtonListener(View.OnClickListener signInButtonListener) {
        this.signInButtonListener = signInButtonListener;
    }


    public void setVideoEventButtonListener(View.OnClickListener videoEventButtonListener) {
        this.videoEventButtonListener = videoEventButtonListener;
    }


    public ShowAdapter(ArrayList<PageItem> items) {
        this.items = items;
        app = ListenMainApplication.getInstance();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Several types share a holder class but differ in layout. The three title types all use
        // TitleViewHolder, PODCAST and PODCAST_HIGHLIGHTED both use row_podcast, and
        // PODCAST_HIGHLIGHTED_LIST reuses the highlighted show list layout.
        if (viewType == PageItemType.TITLE.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_title, parent, false);
            TitleViewHolder viewHolder = new TitleViewHolder(view);
            return viewHolder;
        }
        else if (viewType == PageItemType.TITLE_LARGE.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_title_no_padding, parent, false);
            TitleViewHolder viewHolder = new TitleViewHolder(view);
            return viewHolder;
        }
        else if (viewType == PageItemType.TITLE_NO_PADDING.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_title_no_bottom_padding, parent, false);
            TitleViewHolder viewHolder = new TitleViewHolder(view);
            return viewHolder;
        }
        else if (viewType == PageItemType.SIGN_IN_BUTTON.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show_sign_in, parent, false);
            SignInViewHolder viewHolder = new SignInViewHolder(view);
            return viewHolder;
        }
        else if (viewType == PageItemType.SHOW.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show, parent, false);
            ShowViewHolder viewHolder = new ShowViewHolder(view);
            return viewHolder;
        }
        else if (viewType == PageItemType.SHOW_HIGHLIGHTED.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show_highlighted, parent, false);
            ShowHighlightedViewHolder viewHolder = new ShowHighlightedViewHolder(view);
            return viewHolder;
        }
        else if (viewType == PageItemType.SHOW_HIGHLIGHTED_LIST.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show_highlighted_list, parent, false);
            ShowHighlightedListViewHolder viewHolder = new ShowHighlightedListViewHolder(view);
            return viewHolder;
        }
        else if (viewType == PageItemType.PODCAST.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_podcast, parent, false);
            PodcastViewHolder viewHolder = new PodcastViewHolder(view);
            return viewHolder;
        }
        else if (viewType == PageItemType.PODCAST_HIGHLIGHTED.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_podcast, parent, false);
            PodcastViewHolder viewHolder = new PodcastViewHolder(view);
            return viewHolder;
        }
        else if (viewType == PageItemType.PODCAST_HIGHLIGHTED_LIST.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show_highlighted_list, parent, false);
            ShowHighlightedListViewHolder viewHolder = new ShowHighlightedListViewHolder(view);
            return viewHolder;
        }
        else if (viewType == PageItemType.VIDEO_EVENT.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_video_featured_event, parent, false);
            // Single video events reuse HomeAdapter's holder class, so they behave the same as on
            // the home page, including the timer hooks below.
            HomeAdapter.VideoEventViewHolder viewHolder = new HomeAdapter.VideoEventViewHolder(view);
            return viewHolder;
        }
        else if (viewType == PageItemType.VIDEO_EVENT_LIST.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_event_list, parent, false);
            VideoEventListViewHolder viewHolder = new VideoEventListViewHolder(view);
            return viewHolder;
        }
        // A view type not matched above gets no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageItem item = items.get(position);

        // Each case must cast to the holder class that onCreateViewHolder built for that type, or
        // binding throws ClassCastException. A type with no case leaves the holder as it was.
        switch (item.type) {
            case TITLE:
            case TITLE_LARGE:
            case TITLE_NO_PADDING:
                setTitle((TitleViewHolder) holder, item);
                break;

            case SIGN_IN_BUTTON:
                // Only the item's title is passed, and it must be non-null because setSignInButton
                // trims it.
                setSignInButton((SignInViewHolder) holder, item.title);
                break;

            case SHOW:
                setShow((ShowViewHolder) holder, item);
                break;

            case SHOW_HIGHLIGHTED:
                setShowHighlighted((ShowHighlightedViewHolder) holder, item);
                break;
            case SHOW_HIGHLIGHTED_LIST:
            case PODCAST_HIGHLIGHTED_LIST:
                setShowHighlightedList((ShowHighlightedListViewHolder) holder, item);
                break;

            case PODCAST:
            case PODCAST_HIGHLIGHTED:
                setPodcast((PodcastViewHolder) holder, item);
                break;



            case VIDEO_EVENT_LIST: setVideoEventList((VideoEventListViewHolder) holder, item); break;
            case VIDEO_EVENT: setVideoEvent((HomeAdapter.VideoEventViewHolder) holder, item); break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The int from PageItemType.getValue is the view type, so it must match the values
        // compared in onCreateViewHolder.
        return items.get(position).type.getValue();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }




    /**
     * Attach and detach come in pairs for each holder, so a video event's timer runs only while
     * its row is on screen.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Start the timer for Events
        if (holder instanceof HomeAdapter.VideoEventViewHolder) {
            HomeAdapter.VideoEventViewHolder h = (HomeAdapter.VideoEventViewHolder) holder;
            h.startTimer();
        }
    }


    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Stop the timer for Events
        if (holder instanceof HomeAdapter.VideoEventViewHolder) {
            HomeAdapter.VideoEventViewHolder h = (HomeAdapter.VideoEventViewHolder) holder;
            h.stopTimer();
        }
    }


    /**
     * Reads the column field of the item at this position; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public int getItemColumn(int position) {
        return items.get(position).column;
    }


    private void setTitle(TitleViewHolder holder, PageItem item) {
        holder.txtTitle.setText(item.title);
    }



    // SIGN IN BUTTON
    private void setSignInButton(SignInViewHolder holder, String title) {
        // The background color is read from the app on every bind, so a color change shows up the
        // next time the row is bound.
        holder.lytRow.setCardBackgroundColor(app.getAppBackgroundColor());
        // The sign-in listener is attached to the title text view.
        holder.txtTitle.setText(title.trim());

        holder.txtTitle.setOnClickListener(signInButtonListener);
    }


    // SHOW
    private void setShow(ShowViewHolder holder, PageItem item) {
        // When the URL is null, no image request is made and both image views are left as they
        // were.
        String url = item.show.getImageUrl();
        if (url != null) {
            // The same URL is loaded into both the front and the back image, each decoded at
            // 800x450, a 16:9 size.
            GlideApp.with(app)
                    .load(url)
                    .override(800, 450)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgShow);

            GlideApp.with(app)
                    .load(url)
                    .override(800, 450)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgShowBack);
        }

        holder.txtTitle.setText(item.show.getTitle());
        holder.txtTitle.setShadowLayer(
                app.getResources().getDimension(R.dimen.text_shadow_radius),
                app.getResources().getDimension(R.dimen.text_shadow_dx),
                app.getResources().getDimension(R.dimen.text_shadow_dy),
                app.getResources().getColor(R.color.shadow_color));

        holder.lytButton.setOnClickListener(showButtonListener);
        holder.lytButton.setTag(item);

        // The back image's transition name is the show title, so a shared-element transition can
        // find it. Two shows with the same title get the same name.
        holder.imgShowBack.setTransitionName(item.show.getTitle());


        // Premium
        holder.imgPremium.setVisibility(item.show.isPremiumOnly ? View.VISIBLE : View.GONE);


        // Accessibility
        String access = app.getLanguageString("access_shows_show_button", "access_suffix_button");
        // String.replace swaps every "#SHOW#" in the localized text for the show title.
        access = access.replace("#SHOW#", item.show.getTitle());
        holder.lytButton.setContentDescription(access);
    }


    // HIGHLIGHTED SHOW
    private void setShowHighlighted(final ShowHighlightedViewHolder holder, PageItem item) {
        // Highlighted shows use the highlighted image URL, decoded as a 600x600 square.
        String url = item.show.getHighlightedImageUrl();
        if (url != null) {
            GlideApp.with(app)
                    .load(url)
                    .override(600, 600)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgShow);

            GlideApp.with(app)
                    .load(url)
                    .override(600, 600)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgShowBack);
        }

        holder.txtTitle.setText(item.show.getTitle());
        holder.txtDescription.setText(item.show.getDescription());
        // The title's line count is only known after layout, so the check is posted to run after
        // the current pass. A two-line title gives the description 2 lines; any other count,
        // including 0 before layout, gives it 3.
        holder.txtTitle.post(new Runnable() {
            @Override
            public void run() {
                if (holder.txtTitle.getLineCount() == 2) {
                    holder.txtDescription.setMaxLines(2);
                }
                else {
                    holder.txtDescription.setMaxLines(3);
                }
            }
        });

        holder.lytButton.setOnClickListener(showButtonListener);
        holder.lytButton.setTag(item);

        holder.imgShowBack.setTransitionName(item.show.getTitle());

        // The two premium badges never show together. For a premium-only show, a non-premium user
        // sees imgPremiumTitle and a premium user sees imgPremium. Shows that are not premium-only
        // hide both.
        holder.imgPremiumTitle.setVisibility(item.show.isPremiumOnly && !app.isUserPremium() ? View.VISIBLE : View.GONE);
        holder.imgPremium.setVisibility(item.show.isPremiumOnly && app.isUserPremium() ? View.VISIBLE : View.GONE);

        // Accessibility
        String access = app.getLanguageString("access_shows_show_button", "access_suffix_button");
        access = access.replace("#SHOW#", item.show.getTitle());
        holder.lytButton.setContentDescription(access);
    }


    // PODCAST
    private void setPodcast(PodcastViewHolder holder, PageItem item) {
        // Podcasts load the highlighted image without an override, so Glide sizes it to the target
        // view. The label uses getHighlightedTitle, while the transition name and accessibility
        // text use getTitle.
        String url = item.show.getHighlightedImageUrl();
        if (url != null) {
            GlideApp.with(app)
                    .load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgShow);

            GlideApp.with(app)
                    .load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgShowBack);
        }

        holder.txtTitle.setText(item.show.getHighlightedTitle());

        holder.lytButton.setOnClickListener(showButtonListener);
        holder.lytButton.setTag(item);

        holder.imgShowBack.setTransitionName(item.show.getTitle());

        // Accessibility
        String access = app.getLanguageString("access_shows_show_button", "access_suffix_button");
        access = access.replace("#SHOW#", item.show.getTitle());
        holder.lytButton.setContentDescription(access);
    }


    private void setShowHighlightedList(final ShowHighlightedListViewHolder holder, PageItem item) {
        // The setup is repeated on every bind because the holder may be recycled. Turning off
        // nested scrolling keeps the horizontal list from passing its scrolls up to the outer
        // list.
        holder.recItems.setHasFixedSize(true);
        holder.recItems.setNestedScrollingEnabled(false);
        holder.recItems.setLayoutManager(holder.highlightedItemsLayoutManager);
        // Both highlighted show lists and highlighted podcast lists report into the same static
        // mScrollX, so they share one saved offset.
        holder.recItems.setOnScrollListener(mTotalScrollListener);

        // A new inner adapter is built on each bind, which resets the inner scroll position; the
        // branch below restores or animates it.
        holder.showHighlightedAdapter = new ShowHighlightedAdapter(item.highlightedItems);
        holder.showHighlightedAdapter.setShowButtonListener(showButtonListener);
        holder.recItems.setAdapter(holder.showHighlightedAdapter);

        // On the first bind only, the list jumps to position 1 and then, 1000 ms later,
        // smooth-scrolls back to 0. Clearing the flag sends every later bind to the else branch.
        if (showHighlightedAnim) {
            holder.highlightedItemsLayoutManager.scrollToPosition(1);
            showHighlightedAnim = false;

            holder.recItems.postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.recItems.smoothScrollToPosition(0);
                }
            }, 1000);
        }
        else {
            // The post waits for layout before scrolling. mScrollX is read and zeroed before
            // scrollBy because scrollBy fires onScrolled, which adds the distance actually
            // scrolled. For example, with 500 saved: x = 500, mScrollX = 0, scrollBy(500) adds 500
            // back, or less if the content is narrower.
            holder.recItems.post(new Runnable() {
                @Override
                public void run() {
                    int x = mScrollX;
                    mScrollX = 0;
                    holder.recItems.scrollBy(x, 0);
                }
            });
        }
    }


    /**
     * Video event lists get no scroll listener, so their horizontal offset is not kept, and a new
     * adapter is built on each bind.
     */
    private void setVideoEventList(VideoEventListViewHolder holder, PageItem item) {
        holder.recItems.setHasFixedSize(true);
        holder.recItems.setNestedScrollingEnabled(false);
        holder.recItems.setLayoutManager(holder.videoEventsLayoutManager);

        holder.videoEventAdapter = new VideoOdEventAdapter(item.videoEventItems);
        holder.videoEventAdapter.setEventButtonListener(videoEventButtonListener);
        holder.recItems.setAdapter(holder.videoEventAdapter);
    }


    // EVENT
    void setVideoEvent(HomeAdapter.VideoEventViewHolder holder, PageItem item) {
        // The heading views are filled by VideoManager from the event.
        VideoManager.getInstance().updateHeading(holder.lytHeading, item.videoEventItem);

        GlideApp.with(app              )
                .load(item.videoEventItem.getImageHeroSmallUrl())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.imgEvent);

        holder.imgPremium.setVisibility(item.videoEventItem.isPremiumOnly ? View.VISIBLE : View.GONE);

        holder.txtEventTitle.setText(item.videoEventItem.getTitle());

        holder.setItem(item.videoEventItem);
        holder.update();

        // The button card takes the event's highlight color. Unlike show rows, the tag here is the
        // video event itself, not the PageItem, so the listener receives the event directly.
        holder.carButton.setCardBackgroundColor(item.videoEventItem.getHighlightColor());
        holder.lytButton.setOnClickListener(videoEventButtonListener);
        holder.lytButton.setTag(item.videoEventItem);
    }







    /**
     * The sign-in row layout's root must be a CardView, or this cast throws ClassCastException.
     */
    public static class SignInViewHolder extends RecyclerView.ViewHolder {
        CardView lytRow;
        TextView txtTitle;
        FrameLayout lytButton;


        public SignInViewHolder(View view) {
            super(view);

            lytRow = (CardView) view;

            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            lytButton = (FrameLayout) view.findViewById(R.id.lytButton);
        }
    }


    public static class ShowViewHolder extends RecyclerView.ViewHolder {
        CardView lytRow;
        ImageView imgShowBack;
        ImageView imgShow;
        ImageView imgPremium;
        TextView txtTitle;
        FrameLayout lytButton;


        public ShowViewHolder(View view) {
            super(view);

            lytRow = (CardView) view;

            imgShowBack = (ImageView) view.findViewById(R.id.imgShowBack);
            imgShow = (ImageView) view.findViewById(R.id.imgShow);
            imgPremium = (ImageView) view.findViewById(R.id.imgPremium);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            lytButton = (FrameLayout) view.findViewById(R.id.lytButton);
        }
    }


    /**
     * lytRow is typed as a plain View, so the highlighted layout's root can be any view type.
     */
    public static class ShowHighlightedViewHolder extends RecyclerView.ViewHolder {
        View lytRow;
        ImageView imgShowBack;
        ImageView imgShow;
        ImageView imgPremium;
        ImageView imgPremiumTitle;
        TextView txtTitle;
        TextView txtDescription;
        FrameLayout lytButton;


        public ShowHighlightedViewHolder(View view) {
            super(view);

            lytRow = (View) view;

            imgShowBack = (ImageView) view.findViewById(R.id.imgShowBack);
            imgShow = (ImageView) view.findViewById(R.id.imgShow);
            imgPremium = (ImageView) view.findViewById(R.id.imgPremium);
            imgPremiumTitle = (ImageView) view.findViewById(R.id.imgPremiumTitle);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtDescription = (TextView) view.findViewById(R.id.txtDescription);
            lytButton = (FrameLayout) view.findViewById(R.id.lytButton);
        }
    }


    /**
     * Each holder builds its own horizontal layout manager, which setShowHighlightedList attaches
     * on every bind. The adapter field is replaced each time the holder is bound.
     */
    public static class ShowHighlightedListViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recItems;
        SpeedLinearLayoutManager highlightedItemsLayoutManager;
        ShowHighlightedAdapter showHighlightedAdapter;


        public ShowHighlightedListViewHolder(View view) {
            super(view);

            recItems = (RecyclerView) view.findViewById(R.id.recItems);
            // The layout manager is given the application instance as its Context.
            highlightedItemsLayoutManager = new SpeedLinearLayoutManager(ListenMainApplication.getInstance());
            highlightedItemsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
    }


    /**
     * Used for both PODCAST and PODCAST_HIGHLIGHTED rows; the row layout's root must be a
     * CardView.
     */
    public static class PodcastViewHolder extends RecyclerView.ViewHolder {
        CardView lytRow;
        ImageView imgShowBack;
        ImageView imgShow;
        TextView txtTitle;
        FrameLayout lytButton;


        public PodcastViewHolder(View view) {
            super(view);

            lytRow = (CardView) view;

            imgShowBack = (ImageView) view.findViewById(R.id.imgShowBack);
            imgShow = (ImageView) view.findViewById(R.id.imgShow);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            lytButton = (FrameLayout) view.findViewById(R.id.lytButton);
        }
    }

}
