/*
 * Binds a list of StationItem objects into RecyclerView rows, each showing a logo loaded with
 * Glide, the item's root "name" attribute and its own name. All row buttons share one click
 * listener that is set from outside. Each button also carries its StationItem as the view tag, so
 * that listener can tell which station was tapped. The listener is copied onto a button only when
 * the row is bound, so setting it after rows are on screen affects only rows bound later.
 */
package com.bratebex.listen.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.utils.GlideApp;

import java.util.ArrayList;

public class SettingsRegionStationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ListenMainApplication app;

    private ArrayList<StationItem> items;
    private View.OnClickListener stationButtonListener;


    public void setStationButtonListener(View.OnClickListener stationButtonListener) {
        this.stationButtonListener = stationButtonListener;
    }


    /**
     * The list is kept by reference, so the caller's later changes to it show up here once the
     * adapter is notified.
     */
    public SettingsRegionStationsAdapter(ArrayList<StationItem> items) {
        this.items = items;
        app = ListenMainApplication.getInstance();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_settings_region_station, parent, false);
        StationViewHolder viewHolder = new StationViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder creates only StationViewHolder instances.
        setStation((StationViewHolder) holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }




    // STATION
    private void setStation(final StationViewHolder holder, StationItem item) {
        GlideApp.with(app)
                .load(item.getLogoUrl())
                .into(holder.imgStation);

        // The main text comes from the item's root "name" attribute, and the secondary text from
        // getName().
        holder.txtStation.setText(item.getRootAttribute("name"));
        holder.txtRegion.setText(item.getName());

        holder.lytButton.setOnClickListener(stationButtonListener);
        // A recycled button gets a fresh tag on every bind, so the listener always reads the
        // station now shown in that row.
        holder.lytButton.setTag(item);
    }




    public static class StationViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout lytRow;
        ImageView imgStation;
        TextView txtStation;
        TextView txtRegion;
        FrameLayout lytButton;


        public StationViewHolder(View view) {
            super(view);

            // The row layout's root view must be a RelativeLayout, or this cast throws
            // ClassCastException.
            lytRow = (RelativeLayout) view;

            imgStation = (ImageView) view.findViewById(R.id.imgStation);
            txtStation = (TextView) view.findViewById(R.id.txtStation);
            txtRegion = (TextView) view.findViewById(R.id.txtRegion);
            lytButton = (FrameLayout) view.findViewById(R.id.lytButton);
        }
    }
}
