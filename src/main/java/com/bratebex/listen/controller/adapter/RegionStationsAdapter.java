/*
 * Shows regions as card rows, binding each row from a map through its "name" and "id" keys. One
 * click listener is shared by every row, and the tapped region is found from the id stored in the
 * button's tag. The card colour and the listener apply only when a row is bound, so rows already
 * on screen keep their old values until they are rebound. setLocation replaces the list and
 * redraws all rows.
 */
package com.bratebex.listen.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;

import java.util.ArrayList;
import java.util.Map;

public class RegionStationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One map per region. It must be non-null, because getItemCount calls size on it.
     */
    private ArrayList<Map<String, String>> items;
    private View.OnClickListener stationButtonListener;
    /**
     * Stays 0 until setStationButtonColor is called, and an ARGB value of 0 is fully transparent.
     */
    private int buttonColor;

    // ******* SETTERS

    public void setStationButtonListener(View.OnClickListener stationButtonListener) {

        this.stationButtonListener = stationButtonListener;
    }

    public void setStationButtonColor(int buttonColor) {

        this.buttonColor = buttonColor;
    }



    /**
     * Stores the list as given, and notifyDataSetChanged rebinds every visible row against it.
     */
    public void setLocation(ArrayList<Map<String, String>> item) {

        this.items = item;
        notifyDataSetChanged();
    }


    // ******* CONSTRUCTOR

    public RegionStationsAdapter(ArrayList<Map<String, String>> item) {

        this.items = item;

    }

    // ******* VIEW HOLDER

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_region_station, parent, false);
        return new StationViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        StationViewHolder stationHolder = (StationViewHolder) holder;
        // The cast holds because onCreateViewHolder only creates StationViewHolder.
        setStation(stationHolder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    // ******* UI METHODS

    private void setStation(StationViewHolder holder, Map<String, String> item) {

        // Button background colour
        holder.lytRow.setCardBackgroundColor(buttonColor);

        // Title
        holder.txtRegion.setText(item.get("name"));


        // Button listener
        holder.lytButton.setOnClickListener(stationButtonListener);
        // The id tag lets the shared listener tell which region was tapped. A map with no "id" key
        // leaves the tag null.
        holder.lytButton.setTag(item.get("id"));
        

    }



    public static class StationViewHolder extends RecyclerView.ViewHolder {

        CardView lytRow;
        TextView txtRegion;
        FrameLayout lytButton;

        public StationViewHolder(View v) {
            super(v);

            // The root of row_region_station must be a CardView, or this cast fails.
            lytRow = (CardView) v;
            txtRegion = v.findViewById(R.id.txtRegion);

            lytButton = v.findViewById(R.id.lytButton);
        }
    }

}
