/*
 * Shows a list of title rows and station rows in a RecyclerView. The item's PageItemType value is
 * the view type: titles use a simple title layout, and stations use a StationViewHolder whose
 * setStation does all station binding with the two listeners held here.
 */
package com.bratebex.listen.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;

import java.util.ArrayList;

public class StationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The caller's list itself is kept, so the caller must notify the adapter after changing it.
     */
    private ArrayList<PageItem> items;
    private ListenMainApplication app;

    /**
     * Listeners are passed to holders at bind time, so set both before the list binds; rows
     * already bound keep the old ones.
     */
    private View.OnClickListener stationButtonListener;

    public void setStationButtonListener(View.OnClickListener listener) {
        this.stationButtonListener = listener;
    }

    private View.OnClickListener stationMoreButtonListener;

    public void setStationMoreButtonListener(View.OnClickListener listener) {
        this.stationMoreButtonListener = listener;
    }

    public StationsAdapter(ArrayList<PageItem> data) {
        this.items = data;
        this.app = ListenMainApplication.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == PageItemType.TITLE.getValue()) {

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_title, parent, false);
            viewHolder = new TitleViewHolder(view);

        } else if (viewType == PageItemType.TITLE_LARGE.getValue()) {

            // Large titles inflate the same layout and holder as ordinary titles, so the two look
            // alike here.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_title, parent, false);
            viewHolder = new TitleViewHolder(view);

        } else if (viewType == PageItemType.STATION.getValue()) {

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_home_station, parent, false);
            viewHolder = new StationViewHolder(view);

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int listPosition) {

        PageItem item = items.get(listPosition);

        // The casts depend on onCreateViewHolder having built the holder for the same type; TITLE
        // and TITLE_LARGE share one branch.
        switch (item.type) {
            case TITLE:
            case TITLE_LARGE:
                setTitle((TitleViewHolder)holder, item);
                break;
            case STATION:
                ((StationViewHolder)holder).setStation(item, stationButtonListener, stationMoreButtonListener);
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // This value is matched against PageItemType values in onCreateViewHolder.
        return items.get(position).type.getValue();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void setTitle(TitleViewHolder holder, PageItem item) {
        holder.txtTitle.setText(item.title);
    }

}
