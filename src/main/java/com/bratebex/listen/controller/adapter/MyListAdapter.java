/*
 * Shows a user list of on-demand items, backed by either bookmarks or listening history as chosen
 * by setBookmarks. Rows are audible items, a sort row and dividers, and each PageItem's type value
 * serves as its view type. Audible rows are bound much like continue-listening rows: image, title,
 * play or premium icon, progress, and grey styling when expired. Swiping or another caller can
 * invoke deleteItem, which removes the item through the matching manager, stops its playback if it
 * is actively playing, and shows an undo Snackbar. The adapter's own list is not edited here; the
 * visible rows change only when a new list is submitted. The attached RecyclerView anchors the
 * Snackbar and is scrolled to the top after a change in list size.
 */
package com.bratebex.listen.controller.adapter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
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
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.utils.MyListDiffCallback;
import com.bratebex.listen.utils.OnDemandProgress;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.snackbar.Snackbar;
import com.renvolia.framework.utils.Log;

import java.util.List;

public class MyListAdapter extends ListAdapter<PageItem, RecyclerView.ViewHolder> {

    private ListenMainApplication app;

    /**
     * Chooses the backing store for both deleteItem and undoDelete: true uses BookmarkManager,
     * false uses ListeningManager.
     */
    private boolean isBookmarks = false;

    /**
     * Only one deletion is kept; a second delete overwrites it, so any undo restores the latest
     * deleted item.
     */
    private PageItem recentlyDeletedItem = null;

    /**
     * Non-null only while attached; used for the scroll and as the Snackbar anchor.
     */
    private RecyclerView recItems;

    private View.OnClickListener audibleButtonListener;

    private View.OnClickListener playButtonListener;

    private View.OnClickListener optionsButtonListener;

    /**
     * Receives clicks on the sort row's root layout.
     */
    private View.OnClickListener sortButtonListener;

    // SETTERS

    public void setAudibleButtonListener(View.OnClickListener audibleButtonListener) {
        this.audibleButtonListener = audibleButtonListener;
    }

    public void setPlayButtonListener(View.OnClickListener playButtonListener) {
        this.playButtonListener = playButtonListener;
    }

    public void setOptionsButtonListener(View.OnClickListener optionsButtonListener) {
        this.optionsButtonListener = optionsButtonListener;
    }

    public void setSortButtonListener(View.OnClickListener sortButtonListener) {
        this.sortButtonListener = sortButtonListener;
    }

    /**
     * Should be set before any deleteItem call, because the flag is read at delete and undo time.
     */
    public void setBookmarks(boolean bookmarks) {
        isBookmarks = bookmarks;
    }

    @Override
    public void onCurrentListChanged(@NonNull List<PageItem> previousList, @NonNull List<PageItem> currentList) {
        if (recItems == null)
            return;
        // Unlike an equality check, this scrolls only when the size changed, read when the
        // runnable runs 1000 ms later. For example, 5 items becoming 4 after a delete scrolls to
        // the top, while a sort that reorders 5 items does not.
        recItems.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recItems != null && previousList.size() != currentList.size())
                    recItems.getLayoutManager().smoothScrollToPosition(recItems, new RecyclerView.State(), 0);
            }
        }, 1000);
    }

    public MyListAdapter() {
        super(new MyListDiffCallback());

        app = ListenMainApplication.getInstance();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types map to layouts: AUDIBLE to row_generic_audible, SORT to row_sort, DIVIDER to
        // row_audibles_divider; any other value returns null.
        if (viewType == PageItemType.AUDIBLE.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_generic_audible, parent, false);
            return new AudibleViewHolder(v);
        }

        if (viewType == PageItemType.SORT.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sort, parent, false);
            return new SortViewHolder(v);
        }

        if (viewType == PageItemType.DIVIDER.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_divider, parent, false);
            return new AudibleDividerViewHolder(v);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PageItem item = getItem(position);

        // Divider rows need no binding, and every other type is left as inflated.
        if (item.type == PageItemType.AUDIBLE)
            setAudible(((AudibleViewHolder) holder), item);
        else if (item.type == PageItemType.SORT)
            setSort(((SortViewHolder) holder), item);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Only audible rows run a progress timer, and only while they are on screen.
        if (holder instanceof AudibleViewHolder) {
            ((AudibleViewHolder) holder).startProgressTimer();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof AudibleViewHolder) {
            ((AudibleViewHolder) holder).stopProgressTimer();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recItems) {
        super.onAttachedToRecyclerView(recItems);
        this.recItems = recItems;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recItems = null;
    }

    @Override
    public int getItemViewType(int position) {
        PageItem item = getItem(position);
        return item.type.getValue();
    }

    private void setAudible(AudibleViewHolder holder, PageItem pageItem) {
        // An AUDIBLE page item must carry its onDemand item; every field below is read from it.
        AudibleOnDemandItem item = pageItem.onDemand;

        GlideApp.with(app).load(item.imageUrl).transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(16))).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imgAudible);
        holder.txtTitle.setText(item.title.trim());

        // Specific to audibles
        holder.setAudible(item);

        // Play button
        holder.imgPlay.setTag(item);
        holder.imgPlay.setOnClickListener(playButtonListener);

        Log.d("STATE " + item.title + ": " + app.isAudiblePlaying(item));

        // A non-premium user on a premium-only item gets the premium icon in place of play and its
        // background circle.
        if (!app.isUserPremium() && item.isPremiumOnly) {
            // Hide the play button and background circle
            holder.imgPlay.setVisibility(View.GONE);
            holder.imgPlayBackground.setVisibility(View.GONE);

            // Show the premium icon
            holder.imgPremium.setVisibility(View.VISIBLE);
        } else {
            // Show the play button and background circle
            holder.imgPlay.setVisibility(View.VISIBLE);
            holder.imgPlayBackground.setVisibility(View.VISIBLE);

            // Hide the premium icon
            holder.imgPremium.setVisibility(View.GONE);

            // The play or pause icon is chosen from playback state at bind time and stays until
            // the row is rebound.
            if (app.isAudiblePlaying(item)) {
                holder.imgPlay.setImageResource(R.drawable.pause_small);
            }
            else {
                holder.imgPlay.setImageResource(R.drawable.play_small);
            }
        }

        // Premium icon
        holder.imgPremium.setTag(item);
        // Unlike the expired case in ContinueListeningAdapter, the icons here are set up before
        // the expiry check, so expired rows keep their play and premium listeners.
        holder.imgPremium.setOnClickListener(playButtonListener);

        // Colors
        ColorMatrix colorMatrix = new ColorMatrix();

        // Expired items get grey text, zero progress, a grayscale image and no row click.
        if (item.isExpired()) {
            int color = app.getResources().getColor(R.color.grey_777);
            holder.txtTitle.setTextColor(color);
            holder.txtInfo.setTextColor(color);

            colorMatrix.setSaturation(0f);

            holder.prgListen.setProgress(0);

            holder.lytButton.setOnClickListener(null);
            holder.lytButton.setTag(item);
        } else {
            int color = app.getResources().getColor(R.color.grey_555);
            holder.txtTitle.setTextColor(color);
            holder.txtInfo.setTextColor(color);

            colorMatrix.setSaturation(1f);

            Log.d("STATE " + item.title + ": " + app.isAudiblePlaying(item));

            // PROGRESS
            OnDemandProgress.setOnDemandProgress(holder.txtInfo, holder.prgListen, item);

            // Only active rows open the item on click; the listener reads the AudibleOnDemandItem
            // from the tag.
            holder.lytButton.setOnClickListener(audibleButtonListener);
            holder.lytButton.setTag(item);

            String audibleButtonTemplate = app.getLanguageString("access_audibles_audible_button", "access_suffix_button");
            String audibleButtonText = audibleButtonTemplate.replace("#TITLE#", item.title);
            holder.lytButton.setContentDescription(audibleButtonText);
        }

        // Applied in both branches, so a recycled row's previous saturation is always overwritten.
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        holder.imgAudible.setColorFilter(colorFilter);
    }

    private void setSort(final SortViewHolder holder, PageItem item) {
        holder.lytRow.setOnClickListener(sortButtonListener);
        // The row's spoken description is fixed, while the label is looked up with item.title used
        // as the language key.
        holder.lytRow.setContentDescription(app.getLanguageString("sort_title"));

        holder.txtSort.setText(app.getLanguageString(item.title));
    }

    // DELETION

    public void deleteItem(int position) {
        // A negative position, such as -1 for a holder no longer in the layout, only logs;
        // positions past the end of the list are not checked.
        if (position >= 0) {
            recentlyDeletedItem = getCurrentList().get(position);

            // Deletion is by the item's id in the store chosen by isBookmarks; the adapter list is
            // not touched.
            if (isBookmarks)
                BookmarkManager.getInstance().deleteBookmarkAudible(recentlyDeletedItem.onDemand.id);
            else
                ListeningManager.getInstance().deleteAudible(recentlyDeletedItem.onDemand.id);

            // Playback stops only when the deleted item is the selected one, is playing and is not
            // paused; a paused selection is left alone.
            if (app.isOnDemandSelected(recentlyDeletedItem.onDemand) && app.isOnDemandPlaying() && !app.isOnDemandPaused())
                app.stopOnDemand();

            showUndoSnackbar();
        } else {
            android.util.Log.e("MYL", "position: " + position);
        }
    }

    // UNDO

    private void showUndoSnackbar() {
        // The Snackbar is anchored on recItems, so deletion relies on the adapter being attached.
        Snackbar snackbar = Snackbar.make(recItems, app.getLanguageString("my_list_undo_info"), Snackbar.LENGTH_LONG);
        // The undo action adds the saved item back through the same store it was deleted from.
        snackbar.setAction(app.getLanguageString("my_list_undo_button"), view -> undoDelete());
        snackbar.setActionTextColor(app.getAppColor());
        snackbar.show();
    }

    private void undoDelete() {
        if (isBookmarks)
            BookmarkManager.getInstance().addBookmarkAudible(recentlyDeletedItem.onDemand);
        else
            ListeningManager.getInstance().updateAudible(recentlyDeletedItem.onDemand, 0);
    }

    public static class SortViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout lytRow;

        TextView txtSort;

        public SortViewHolder(@NonNull View itemView) {
            super(itemView);

            // The root view of row_sort must be a RelativeLayout, because it takes the sort click
            // and description.
            lytRow = (RelativeLayout) itemView;

            txtSort = itemView.findViewById(R.id.txtSort);
        }
    }
}
