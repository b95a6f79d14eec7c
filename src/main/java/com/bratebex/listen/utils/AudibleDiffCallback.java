/*
 * Tells DiffUtil how to compare AudibleOnDemandItem entries, treating two items as the same, and
 * unchanged, exactly when equals returns true.
 */
package com.bratebex.listen.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.bratebex.listen.model.AudibleOnDemandItem;

public class AudibleDiffCallback extends DiffUtil.ItemCallback<AudibleOnDemandItem>
{
    @Override
    public boolean areItemsTheSame ( @NonNull AudibleOnDemandItem oldAudibleOnDemandItem, @NonNull AudibleOnDemandItem newAudibleOnDemandItem )
    {
        return oldAudibleOnDemandItem instanceof AudibleOnDemandItem && newAudibleOnDemandItem instanceof AudibleOnDemandItem && oldAudibleOnDemandItem.equals ( newAudibleOnDemandItem );
    }

    @Override
    public boolean areContentsTheSame ( @NonNull AudibleOnDemandItem oldAudibleOnDemandItem, @NonNull AudibleOnDemandItem newAudibleOnDemandItem )
    {
        // Content equality reuses the identity check, so an item is rebound only when equals
        // reports a difference.
        return areItemsTheSame ( oldAudibleOnDemandItem, newAudibleOnDemandItem );
    }
}
