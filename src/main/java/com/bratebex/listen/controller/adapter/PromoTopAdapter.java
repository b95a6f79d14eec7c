/*
 * Shows promo blocks in a looping list. The item count is the list size times MULTIPLIER, and
 * every position is reduced modulo the list size both in getItemViewType and in onBindViewHolder,
 * so both map to the same item. Only PROMO_TOP rows are bound with data; divider rows are static
 * layouts. The list is held by reference, and the promo listener gets the tapped block through the
 * view tag.
 */
package com.bratebex.listen.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.utils.GlideApp;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;

public class PromoTopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private ListenMainApplication app;
	// Items are repeated this many times so the list appears to loop
	private static final int MULTIPLIER = 1000;
	private ArrayList<PageItem> items;
	private View.OnClickListener promoButtonListener;
	
	public void setPromoButtonListener(View.OnClickListener promoButtonListener) {
		this.promoButtonListener = promoButtonListener;
	}
	
	public PromoTopAdapter(ArrayList<PageItem> items){
		this.items = items;
		this.app = ListenMainApplication.getInstance();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Example: with 4 items, position 2001 maps to 2001 % 4 = 1. An empty list reports a count
		// of 0, so this is not called then.
		position = position % items.size();
		return items.get(position).type.getValue();
	}
	
	@Override
	public int getItemCount() {
		// With 3 items this reports 3000 positions. The product is an int, so it overflows once
		// the list exceeds Integer.MAX_VALUE / 1000 entries.
		return items.size() * MULTIPLIER;
	}
	
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == PageItemType.PROMO_TOP.getValue()){
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.row_promo_top, parent, false);
			return new PromoTopViewHolder(view);
		} else if (viewType == PageItemType.SHOW_HIGHLIGHTED_DIVIDER.getValue()){
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.row_show_highlighted_divider, parent, false);
			return new DividerViewHolder(view);
		}
		return null;
	}
	
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		PageItem item = items.get(position % items.size());
		// SHOW_HIGHLIGHTED_DIVIDER needs no binding, so only PROMO_TOP has a case.
		switch (item.type) {
			case PROMO_TOP:
				setPromoTop((PromoTopViewHolder) holder, item);break;
		}
	}
	
	private void setPromoTop(PromoTopViewHolder holder, PageItem item){
		String highlightedImageUrl = item.block.getHighlightedImageUrl();
		// Glide loads an image only when the block has a highlighted URL.
		if (highlightedImageUrl != null) {
			GlideApp.with(app)
					.load(highlightedImageUrl)
					.transition(DrawableTransitionOptions.withCrossFade())
					.into(holder.imgPromo);
		}
		
		// The premium badge follows the block's isPremiumOnly flag on every bind, so recycled
		// holders never keep a stale badge.
		holder.imgPremium.setVisibility(item.block.isPremiumOnly ? View.VISIBLE : View.GONE);
		holder.lytButton.setOnClickListener(promoButtonListener);
		holder.lytButton.setTag(item.block);
		
		// The localized description built from both keys has its #TITLE# placeholder replaced with
		// the block title for accessibility.
		String description = app.getLanguageString("access_home_promo_button", "access_suffix_button").replace("#TITLE#", item.block.title);
		holder.lytButton.setContentDescription(description);
	}
	
	public static class PromoTopViewHolder extends RecyclerView.ViewHolder{
		ImageView imgPromo;
		ImageView imgPremium;
		FrameLayout lytButton;
		
		public PromoTopViewHolder(@NonNull View itemView) {
			super(itemView);
			
			this.imgPromo = itemView.findViewById(R.id.imgPromo);
			this.imgPremium = itemView.findViewById(R.id.imgPremium);
			this.lytButton = itemView.findViewById(R.id.lytButton);
		}
	}
	
	public static class DividerViewHolder extends RecyclerView.ViewHolder{
		
		public DividerViewHolder(@NonNull View itemView) {
			super(itemView);
		}
	}
}
