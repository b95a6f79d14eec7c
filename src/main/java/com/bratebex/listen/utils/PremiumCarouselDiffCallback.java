/*
 * DiffUtil callback for mixed-type carousel lists. Only two AudibleOnDemandItem objects can match,
 * via equals(); any other pair, even one instance of another type, counts as different, and
 * contents reuse this check.
 */
package com.bratebex.listen.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.bratebex.listen.model.AudibleOnDemandItem;

public class PremiumCarouselDiffCallback extends DiffUtil.ItemCallback<Object> {

    @Override
    public boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
        if (oldItem instanceof AudibleOnDemandItem && newItem instanceof AudibleOnDemandItem) {
            return oldItem.equals(newItem);
        }
        return false;
    }

    @Override
    public boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
        return areItemsTheSame(oldItem,newItem);
    }
}
