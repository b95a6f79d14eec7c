/*
 * Shows a tracklist as a RecyclerView with two kinds of rows, track rows and title rows, chosen
 * per position from each PageItem's type. Lists are submitted through ListAdapter, which diffs
 * them with PageItemDiffCallback and then calls onCurrentListChanged, where a delayed smooth
 * scroll returns the list to the top. The RecyclerView reference is kept only between attach and
 * detach, so the scroll is skipped when no view is attached. Track rows start a now-playing timer
 * when they enter the window and stop it when they leave.
 */
package com.bratebex.listen.controller.adapter;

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
import com.bratebex.listen.model.TracklistItem;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.utils.PageItemDiffCallback;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class TracklistAdapter extends ListAdapter<PageItem, RecyclerView.ViewHolder> {

    private ListenMainApplication app;
    private View.OnClickListener audibleButtonListener;
    /**
     * Set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView; null means there
     * is nothing to scroll.
     */
    private RecyclerView recItems;

    public TracklistAdapter() {
        super(new PageItemDiffCallback());
        this.app = ListenMainApplication.getInstance();
    }

    public void setAudibleButtonListener(View.OnClickListener audibleButtonListener) {
        this.audibleButtonListener = audibleButtonListener;
    }

    @Override
    public void onCurrentListChanged(@NonNull List<PageItem> previousList, @NonNull List<PageItem> currentList) {
        // Scroll to the top when a new list of tracks is available
        if (recItems == null) {
            // Without an attached RecyclerView there is nothing to scroll.
            return;
        }
        // The scroll waits 1000 ms, and the reference is checked again inside the runnable because
        // the adapter may be detached during that second.
        recItems.postDelayed( new Runnable() {
            public void run() {
                if (recItems != null) {
                    recItems.getLayoutManager().smoothScrollToPosition(recItems, new RecyclerView.State(), 0);
                }
            }
        }, 1000);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the int from PageItemType.getValue() returned by getItemViewType, so each
        // branch here must match one enum constant.
        if (viewType == PageItemType.TRACK.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_track, parent, false);
            return new TrackViewHolder(view);
        }
        else if (viewType == PageItemType.TITLE.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_track_title, parent, false);
            return new TitleViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder trackHolder, int position) {
        PageItem item = getItem(position);

        // The cast matches the holder because onCreateViewHolder pairs TRACK with TrackViewHolder
        // and TITLE with TitleViewHolder for the same type value.
        if (item.type == PageItemType.TRACK) {
            setTrack((TrackViewHolder)trackHolder, item.track);
        }
        else if (item.type == PageItemType.TITLE) {
            setTitle((TitleViewHolder)trackHolder, item);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Holders are recycled between items, so the timer follows window attachment rather than
        // binding; only track rows have one.
        if (holder instanceof TrackViewHolder) {
            ((TrackViewHolder)holder).startNowPlayingTimer();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof TrackViewHolder) {
            ((TrackViewHolder)holder).stopNowPlayingTimer();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recItems = recyclerView;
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

    private void setTrack(TrackViewHolder trackHolder, TracklistItem track) {
        try {
            // CenterCrop runs before RoundedCorners(16), so the image is first cropped to fill the
            // view and then given corners with a 16-pixel radius.
            GlideApp.with(app).load(track.nowPlayingSmallImage).transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(16))).transition(DrawableTransitionOptions.withCrossFade()).into(trackHolder.imgTrack);

            // Artist and track names are trimmed of surrounding whitespace; the artist fills the
            // title line and the track fills the info line.
            trackHolder.txtTitle.setText(track.nowPlayingArtist.trim());
            trackHolder.txtInfo.setText(track.nowPlayingTrack.trim());
            trackHolder.txtDuration.setText(track.getStartHoursMinsSecs());
            trackHolder.setTrack(track);
        }
        catch(Exception ex) {
        }
    }

    private void setTitle(TitleViewHolder trackHolder, PageItem item) {
        trackHolder.txtTitle.setText(item.title);
    }

    /**
     * Holder for section title rows; the row's root view is itself the RelativeLayout, so it is
     * cast directly instead of being looked up by id.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout lytRow;
        TextView txtTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            lytRow = (RelativeLayout)itemView;
            txtTitle = itemView.findViewById(R.id.txtTitle);
        }
    }
}
