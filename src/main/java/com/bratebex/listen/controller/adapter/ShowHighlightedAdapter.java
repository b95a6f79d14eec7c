/*
 * Binds a mixed list of page items to a RecyclerView: highlighted shows, highlighted podcasts and
 * dividers. getItemViewType hands each item's type value to onCreateViewHolder, which inflates the
 * matching row layout and holder. onBindViewHolder then casts the holder back by the same type to
 * fill it. Show and podcast rows are filled the same way: the highlighted image goes into both a
 * front and a back image, the title and an accessibility label are set, and the shared button
 * listener is attached with the item as the view tag. Call setShowButtonListener before rows bind,
 * because the listener is read at bind time.
 */
package com.bratebex.listen.controller.adapter;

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
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.utils.GlideApp;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;

public class ShowHighlightedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Holds the views of a highlighted-show row; the root of the inflated layout must be a
     * LinearLayout for the cast in the constructor.
     */
    public static class ShowHighlightedViewHolder extends RecyclerView.ViewHolder {

        LinearLayout lytRow;
        ImageView imgShowBack;
        ImageView imgShow;
        TextView txtTitle;
        FrameLayout lytButton;

        public ShowHighlightedViewHolder(View itemView) {
            super(itemView);

            lytRow = (LinearLayout)itemView;
            imgShowBack = (ImageView)itemView.findViewById(R.id.imgShowBack);
            imgShow = (ImageView)itemView.findViewById(R.id.imgShow);
            txtTitle = (TextView)itemView.findViewById(R.id.txtTitle);
            lytButton = (FrameLayout)itemView.findViewById(R.id.lytButton);

        }

    }

    /**
     * Same child views as the show holder, but the row root is a CardView, matching the podcast
     * row layout.
     */
    public static class PodcastViewHolder extends RecyclerView.ViewHolder {

        CardView lytRow;
        ImageView imgShowBack;
        ImageView imgShow;
        TextView txtTitle;
        FrameLayout lytButton;

        public PodcastViewHolder(View itemView) {
            super(itemView);

            lytRow = (CardView) itemView;
            imgShowBack = (ImageView)itemView.findViewById(R.id.imgShowBack);
            imgShow = (ImageView)itemView.findViewById(R.id.imgShow);
            txtTitle = (TextView)itemView.findViewById(R.id.txtTitle);
            lytButton = (FrameLayout)itemView.findViewById(R.id.lytButton);

        }

    }

    /**
     * Divider rows carry no data, so onBindViewHolder has no case for them and nothing is bound.
     */
    static public class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * This is the caller's list itself, not a copy, so later changes to it appear only after the
     * adapter is notified.
     */
    private ArrayList<PageItem> items;
    private ListenMainApplication app;
    private View.OnClickListener showButtonListener;

    /**
     * Rows already bound keep the listener they were given; only rows bound afterwards pick up a
     * new one.
     */
    public void setShowButtonListener(View.OnClickListener listener) {
        this.showButtonListener = listener;
    }

    public ShowHighlightedAdapter(ArrayList<PageItem> data) {
        this.items = data;
        this.app = ListenMainApplication.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        RecyclerView.ViewHolder viewHolder = null;

        // The view type is the int value of the item's PageItemType, as returned by
        // getItemViewType.
        if (viewType == PageItemType.SHOW_HIGHLIGHTED.getValue()) {

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_show_highlighted_small, parent, false);
            viewHolder = new ShowHighlightedViewHolder(view);

        } else if (viewType == PageItemType.PODCAST_HIGHLIGHTED.getValue()) {

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_podcast_small, parent, false);
            viewHolder = new PodcastViewHolder(view);

        } else if (viewType == PageItemType.SHOW_HIGHLIGHTED_DIVIDER.getValue()) {

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_show_highlighted_divider, parent, false);
            viewHolder = new DividerViewHolder(view);

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int listPosition) {

        PageItem item = items.get(listPosition);

        // The cast relies on getItemViewType and onCreateViewHolder agreeing, so an item's type
        // must not change between creating and binding its row.
        switch (item.type) {
            case SHOW_HIGHLIGHTED:
                setShowHighlighted((ShowHighlightedViewHolder)holder, item);
                break;
            case PODCAST_HIGHLIGHTED:
                setPodcast((PodcastViewHolder)holder, item);
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type.getValue();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void setShowHighlighted(ShowHighlightedViewHolder holder, PageItem item) {

        String imgUrl = item.show.getHighlightedImageUrl();
        // With no image URL, nothing is loaded and any previous image or pending load on a
        // recycled holder is cleared.
        if (imgUrl != null) {

            // The same URL fills both the front image and the back image, each with a cross-fade.
            GlideApp.with(app).load(imgUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgShow);
            GlideApp.with(app).load(imgUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgShowBack);

        } else {
            GlideApp.with(app).clear(holder.imgShow);
            GlideApp.with(app).clear(holder.imgShowBack);
        }

        // The visible title is the highlighted title, while the transition name and accessibility
        // label below use the show's plain title.
        holder.txtTitle.setText(item.show.getHighlightedTitle());

        holder.lytButton.setOnClickListener(showButtonListener);
        // The tag lets the one shared listener find which item was tapped.
        holder.lytButton.setTag(item);

        // add transition names to images
        holder.imgShowBack.setTransitionName(item.show.getTitle());

        // accessibility
        String baseAccess = app.getLanguageString("access_shows_show_button", "access_suffix_button");
        // Fills the #SHOW# placeholder of the localized label with the show title; a template
        // without that placeholder is used unchanged.
        String access = baseAccess.replace("#SHOW#", item.show.getTitle());
        holder.lytButton.setContentDescription(access);

    }

    /**
     * Fills a podcast row exactly as setShowHighlighted fills a show row, but on the
     * CardView-rooted holder.
     */
    private void setPodcast(PodcastViewHolder holder, PageItem item) {

        String imgUrl = item.show.getHighlightedImageUrl();
        if (imgUrl != null) {

            GlideApp.with(app).load(imgUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgShow);
            GlideApp.with(app).load(imgUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgShowBack);

        } else {
            GlideApp.with(app).clear(holder.imgShow);
            GlideApp.with(app).clear(holder.imgShowBack);
        }

        holder.txtTitle.setText(item.show.getHighlightedTitle());

        holder.lytButton.setOnClickListener(showButtonListener);
        holder.lytButton.setTag(item);

        // add transition names to images
        holder.imgShowBack.setTransitionName(item.show.getTitle());

        // accessibility
        String baseAccess = app.getLanguageString("access_shows_show_button", "access_suffix_button");
        String access = baseAccess.replace("#SHOW#", item.show.getTitle());
        holder.lytButton.setContentDescription(access);

    }
}
