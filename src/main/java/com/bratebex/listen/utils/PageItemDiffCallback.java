/*
 * DiffUtil callback for PageItem lists in which both checks are equals(). DiffUtil never reports
 * an in-place change, only moves, removals and insertions.
 */
package com.bratebex.listen.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.bratebex.listen.model.PageItem;

public class PageItemDiffCallback extends DiffUtil.ItemCallback<PageItem> {

    @Override
    public boolean areItemsTheSame(@NonNull PageItem oldItem, @NonNull PageItem newItem) {
        return oldItem.equals(newItem);
    }

    @Override
    public boolean areContentsTheSame(@NonNull PageItem oldItem, @NonNull PageItem newItem) {
        return areItemsTheSame(oldItem, newItem);

    }
}
