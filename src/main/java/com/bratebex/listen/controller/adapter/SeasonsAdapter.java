/*
 * Lists season numbers as tappable text rows, colouring the current season black and the others
 * light grey. A tap hands the season number to the listener through the text view's tag. An entry
 * of -1 gives a blank row with no listener. setCurrentSeason only stores the value, so colours
 * change only when rows are rebound.
 */
package com.bratebex.listen.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;

import java.util.ArrayList;

public class SeasonsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Integer> items;
    private ListenMainApplication app;
    private View.OnClickListener seasonSelectedListener;

    /**
     * Starts at 0, and any row whose season equals this value is drawn black.
     */
    private int currentSeason = 0;


    // ******* SETTERS

    public void setCurrentSeason(int season) {

        currentSeason = season;
    }


    // ******* CONSTRUCTOR

    public SeasonsAdapter(ArrayList<Integer> item, View.OnClickListener listener) {

        // Keeps the list as given. Its size is the row count.
        items = item;
        seasonSelectedListener = listener;

        app = ListenMainApplication.getInstance();
    }


    // ******* VIEW HOLDER

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_audibles_season, parent, false);
        return new SeasonsAdapter.SeasonViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // For example, with items [1, 2, -1] and current season 2, the rows are "series 1" in
        // grey, "series 2" in black, and a blank row. The boxed Integer unboxes in both
        // comparisons, so they compare values.
        Integer season = items.get(position);
        // A season of -1 shows an empty row
        if (season != -1) {
            SeasonsAdapter.SeasonViewHolder seasonHolder = (SeasonsAdapter.SeasonViewHolder) holder;
            // The text is the localized "series" word followed by the number.
            seasonHolder.txtTitle.setText(app.getLanguageString("series") + " " + season);

            if (season == currentSeason) {
                seasonHolder.txtTitle.setTextColor(app.getResources().getColor(R.color.black));
            } else {
                seasonHolder.txtTitle.setTextColor(app.getResources().getColor(R.color.grey_ccc));
            }

            // Season selected listener
            seasonHolder.txtTitle.setOnClickListener(seasonSelectedListener);
            // The tag carries the season as an Integer for the shared listener.
            seasonHolder.txtTitle.setTag(season);

        } else {
            SeasonsAdapter.SeasonViewHolder seasonHolder = (SeasonsAdapter.SeasonViewHolder) holder;
            seasonHolder.txtTitle.setText("");
            // The listener and tag are cleared because a recycled row may still hold a previous
            // season's values.
            seasonHolder.txtTitle.setOnClickListener(null);
            seasonHolder.txtTitle.setTag(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    public static class SeasonViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout lytRow;
        TextView txtTitle;

        public SeasonViewHolder(View v) {
            super(v);

            // The root of row_audibles_season must be a RelativeLayout, or this cast fails.
            lytRow = (RelativeLayout) v;
            txtTitle = v.findViewById(R.id.txtTitle);
        }
    }

}
