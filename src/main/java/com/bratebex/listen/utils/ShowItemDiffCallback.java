package com.bratebex.listen.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.bratebex.listen.model.ShowItem;

public class ShowItemDiffCallback extends DiffUtil.ItemCallback<ShowItem> {

    @Override
    public boolean areItemsTheSame(@NonNull ShowItem oldItem, @NonNull ShowItem newItem) {
        return oldItem.getId() == newItem.getId() && String.valueOf(oldItem.type).equals(String.valueOf(newItem.type));
    }

    @Override
    public boolean areContentsTheSame(@NonNull ShowItem oldItem, @NonNull ShowItem newItem) {
        return areItemsTheSame(oldItem, newItem)
                && String.valueOf(oldItem.title).equals(String.valueOf(newItem.title))
                && String.valueOf(oldItem.getHighlightedImageUrl()).equals(String.valueOf(newItem.getHighlightedImageUrl()))
                && String.valueOf(oldItem.lastEpisodePublishedAt).equals(String.valueOf(newItem.lastEpisodePublishedAt));
    }
}
