/*
 * Shows the user's subscribed shows as a list, with sort-control rows mixed in. Each item's type
 * value picks the row layout and the binder. Show rows load a round image, toggle a new-activity
 * marker, and set tags so the shared click listeners know which row was tapped. Deleting a row
 * removes the show through SubscriptionsManager, keeps the item so a snackbar can undo it, and
 * uses the RecyclerView captured on attach as the snackbar's anchor. Every list change schedules a
 * scroll back to the top.
 */
package com.bratebex.listen.controller.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.utils.PageItemDiffCallback;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class SubscriptionsAllAdapter extends ListAdapter<PageItem, RecyclerView.ViewHolder> {

    /**
     * Set only between onAttachedToRecyclerView and onDetachedFromRecyclerView and null otherwise.
     * Both the delayed scroll and the undo snackbar depend on it.
     */
    private RecyclerView recItems;
    private View.OnClickListener showButtonListener;
    private View.OnClickListener sortButtonListener;
    /**
     * Holds only the latest item passed to deleteItem. A second delete overwrites it, so undo
     * restores just the most recent show.
     */
    private PageItem recentlyDeletedItem = null;

    public SubscriptionsAllAdapter() {
        // The diff callback decides which rows changed when a new list is submitted, so only those
        // rows are rebound.
        super(new PageItemDiffCallback());
    }

    /**
     * Fetched once per adapter instance. It is used for images, language strings, colours and the
     * new-episode check.
     */
    private ListenMainApplication app = ListenMainApplication.getInstance();

    public void setShowButtonListener(View.OnClickListener showButtonListener) {
        this.showButtonListener = showButtonListener;
    }

    public void setSortButtonListener(View.OnClickListener sortButtonListener) {
        this.sortButtonListener = sortButtonListener;
    }

    @Override
    public void onCurrentListChanged(@NonNull List<PageItem> previousList, List<PageItem> currentList) {
        // With no attached RecyclerView there is nothing to scroll.
        if (recItems == null) {
            return;
        }
        // Waits 1000 ms before scrolling. The null check runs again inside because the adapter may
        // be detached during that second.
        recItems.postDelayed(new Runnable() {
            public void run() {
                if (recItems != null) {
                    // A fresh State is passed and target position 0 is the first row, so every
                    // list change smooth-scrolls back to the top.
                    recItems.getLayoutManager().smoothScrollToPosition(recItems, new RecyclerView.State(), 0);
                }
            }
        }, 1000);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType comes from getItemViewType. Only SHOW and SORT get a holder; any other type
        // returns null.
        if (viewType == PageItemType.SHOW.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_subscription, parent, false);
            return new SubscriptionViewHolder(view);
        }
        else if (viewType == PageItemType.SORT.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sort, parent, false);
            return new SortViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PageItem pageItem = getItem(position);
        // The casts hold because the holder was created from the same type value that
        // getItemViewType returned for this position.
        if (pageItem.type == PageItemType.SHOW) {
            setShow((SubscriptionViewHolder) holder, pageItem);
        }
        else if (pageItem.type == PageItemType.SORT) {
            setSort((SortViewHolder) holder, pageItem);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder)
    {
        // The new-activity timer runs only while the row is on screen. onViewDetachedFromWindow
        // stops it, which keeps start and stop paired.
        if (holder instanceof SubscriptionViewHolder) {
            ((SubscriptionViewHolder) holder).startNewActivityTimer();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder)
    {
        if (holder instanceof SubscriptionViewHolder) {
            ((SubscriptionViewHolder) holder).stopNewActivityTimer();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recItems)
    {
        super.onAttachedToRecyclerView(recItems);
        this.recItems = recItems;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recItems)
    {
        super.onDetachedFromRecyclerView(recItems);
        this.recItems = null;
    }

    @Override
    public int getItemViewType(int position) {
        // The enum value is reused as the view type, which ties onCreateViewHolder and
        // onBindViewHolder to PageItemType.
        return getItem(position).type.getValue();
    }

    private void setShow(SubscriptionViewHolder holder, PageItem pageItem) {
        // Loads the show's highlighted image with the application as the Glide context, crops it
        // to a circle and cross-fades it in.
        GlideApp.with(app).load(pageItem.show.getHighlightedImageUrl()).
                transform(new MultiTransformation(new CircleCrop())).
                transition(DrawableTransitionOptions.withCrossFade()).
                into(holder.imgShow);
        holder.txtTitle.setText(pageItem.show.title.trim());

        holder.setShow(pageItem.show);

        // Visibility is set both ways because recycled holders keep the state of the show they
        // last showed.
        if (app.showsFeed.hasShowNewEpisodes(pageItem.show)) {
            holder.imgNewActivity.setVisibility(View.VISIBLE);
        }
        else {
            holder.imgNewActivity.setVisibility(View.GONE);
        }

        // A holder may have no delete button. The button's tag is the whole PageItem, which
        // onDeleteButtonListener reads back to find the row.
        if (holder.btnDelete != null) {
            holder.btnDelete.setOnClickListener(onDeleteButtonListener);
            holder.btnDelete.setTag(pageItem);
            String contentDescription = app.getLanguageString("access_subscriptions_delete_button").replace("#SHOW#", pageItem.show.getTitle());
            holder.btnDelete.setContentDescription(contentDescription);
        }

        // This tag is the show itself, not the PageItem, so showButtonListener receives a
        // different object from the delete path.
        holder.lytButton.setOnClickListener(showButtonListener);
        holder.lytButton.setTag(pageItem.show);

        // The accessibility label is built from two language keys, then "#SHOW#" is replaced with
        // the show title.
        String contentDescription = app.getLanguageString("access_shows_show_button", "access_suffix_button").replace("#SHOW#", pageItem.show.getTitle());
        holder.lytButton.setContentDescription(contentDescription);
    }

    private void setSort(SortViewHolder holder, PageItem pageItem) {
        holder.lytRow.setOnClickListener(sortButtonListener);
        holder.lytRow.setContentDescription(app.getLanguageString("sort_title"));
        // The sort item's title is used as a language-string key, not as display text.
        holder.txtSort.setText(app.getLanguageString(pageItem.title));
    }

    private View.OnClickListener onDeleteButtonListener = view -> {
        // indexOf matches with equals against the current list. If the item is no longer there it
        // gives -1, and deleteItem logs that as an error.
        final PageItem pageItem = (PageItem) view.getTag();
        Log.d("SUB", "onDeleteButtonListener()");
        Log.d("SUB", "pageItem: " + pageItem.toString());
        deleteItem(getCurrentList().indexOf(pageItem));
    };

    public void deleteItem(int position) {
        // Negative positions are only logged, so a stale tap does nothing.
        if (position >= 0) {
            // save the item for undo
            Log.d("SUB", "position: " + position);
            // The item is saved before the subscription is removed so that undo still has the
            // show.
            recentlyDeletedItem = getCurrentList().get(position);
            Log.d("SUB", "recentlyDeletedItem: " + recentlyDeletedItem.toString());

            // remove show from subscriptions manager
            SubscriptionsManager.getInstance().removeSubscription(recentlyDeletedItem.show);

            showUndoSnackbar();
        } else {
            Log.e("SUB", "position: " + position);
        }
    }

    private void showUndoSnackbar() {
        // The snackbar is anchored on recItems, so this needs the adapter to be attached. It stays
        // up for LENGTH_LONG and its action calls undoDelete.
        Snackbar snackbar = Snackbar.make(recItems, app.getLanguageString("my_list_undo_info"), BaseTransientBottomBar.LENGTH_LONG);
        snackbar.setAction(app.getLanguageString("my_list_undo_button"), v -> undoDelete());
        snackbar.setActionTextColor(app.getAppColor());
        snackbar.show();
    }

    private void undoDelete() {
        // restore show
        SubscriptionsManager.getInstance().addSubscription(recentlyDeletedItem.show);
    }

    /**
     * The row root is the RelativeLayout itself, so the whole row carries the sort click listener
     * and label.
     */
    public static class SortViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout lytRow;
        TextView txtSort;

        public SortViewHolder(View itemView) {
            super(itemView);
            lytRow = (RelativeLayout) itemView;
            txtSort = itemView.findViewById(R.id.txtSort);
        }
    }
}
