/*
 * DiffUtil callback for PageItem lists where identity and contents both come down to equals(). An
 * edited item is therefore diffed as a removal plus an insertion, never as a change.
 */
package com.bratebex.listen.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.bratebex.listen.model.PageItem;

public class MyListDiffCallback extends DiffUtil.ItemCallback<PageItem> {

    @Override
    public boolean areItemsTheSame(@NonNull PageItem oldItem, @NonNull PageItem newItem) {
        if (oldItem instanceof PageItem && newItem instanceof PageItem) {
            return oldItem.equals(newItem);
        }
        return false;
    }

    @Override
    public boolean areContentsTheSame(@NonNull PageItem oldItem, @NonNull PageItem newItem) {
        return areItemsTheSame(oldItem, newItem);
    }
}
