/*
 * Wraps an inflated row view for a RecyclerView, caching no child views and binding no data.
 */
package com.bratebex.listen.controller.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AudibleDividerViewHolder extends RecyclerView.ViewHolder {

    public AudibleDividerViewHolder(View view) {
        super(view);
    }
}
