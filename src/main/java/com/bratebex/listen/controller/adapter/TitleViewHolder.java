/*
 * Holds a title row whose root view is a RelativeLayout containing txtTitle.
 */
package com.bratebex.listen.controller.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;

@SuppressWarnings("unused")
public class TitleViewHolder extends RecyclerView.ViewHolder {
    RelativeLayout lytRow;
    TextView txtTitle;

    public TitleViewHolder(View view) {
        super(view);
        // The cast requires the inflated layout's root to be a RelativeLayout.
        lytRow = (RelativeLayout) view;
        txtTitle = view.findViewById(R.id.txtTitle);
    }
}
