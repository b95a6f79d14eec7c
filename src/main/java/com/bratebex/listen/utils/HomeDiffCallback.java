/*
 * DiffUtil item callback for PageItem lists in which both identity and contents are decided by
 * PageItem.equals.
 */
package com.bratebex.listen.utils;

import androidx.recyclerview.widget.DiffUtil;

import com.bratebex.listen.model.PageItem;

public class HomeDiffCallback extends DiffUtil.ItemCallback<PageItem> {
    @Override
    public boolean areItemsTheSame(PageItem oldItem, PageItem newItem) {

        // instanceof is false for null, so a null item on either side never matches.
        if (oldItem instanceof PageItem && newItem instanceof PageItem) {

            if (oldItem.equals(newItem)) {
                return true;
            }

        }

        return false;
    }

    @Override
    public boolean areContentsTheSame(PageItem oldItem, PageItem newItem) {
        // Delegating means items judged the same are never reported as changed.
        return areItemsTheSame(oldItem, newItem);
    }
}
