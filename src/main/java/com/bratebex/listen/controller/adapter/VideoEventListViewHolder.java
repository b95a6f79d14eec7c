/*
 * Holds the views of a row that contains a nested, horizontally scrolling list of video events,
 * and prepares a layout manager for it.
 */
package com.bratebex.listen.controller.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.view.SpeedLinearLayoutManager;

public class VideoEventListViewHolder extends RecyclerView.ViewHolder {

    RecyclerView recItems;
    SpeedLinearLayoutManager videoEventsLayoutManager;
    VideoEventAdapter videoEventAdapter;

    public VideoEventListViewHolder(View itemView) {
        super(itemView);

        recItems = itemView.findViewById(R.id.recItems);

        videoEventsLayoutManager = new SpeedLinearLayoutManager(ListenMainApplication.getInstance());
        // Horizontal orientation makes the nested list scroll sideways within the single row.
        videoEventsLayoutManager.setOrientation(SpeedLinearLayoutManager.HORIZONTAL);

    }
}
