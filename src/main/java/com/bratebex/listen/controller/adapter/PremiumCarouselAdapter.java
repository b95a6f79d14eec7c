/*
 * Shows an endless carousel of circular images built from a ListAdapter list that can mix
 * StationListItem and ShowItem objects. The count is reported as Integer.MAX_VALUE and each bind
 * maps the position back into the current list with a modulo, so the items repeat as the user
 * scrolls. New lists are submitted through ListAdapter and diffed by PremiumCarouselDiffCallback.
 * The attached RecyclerView is kept only while attached.
 */
package com.bratebex.listen.controller.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.utils.PremiumCarouselDiffCallback;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class PremiumCarouselAdapter extends ListAdapter<Object, RecyclerView.ViewHolder> {
	private ListenMainApplication app;
	private RecyclerView recItems;
	
	public PremiumCarouselAdapter(){
		super(new PremiumCarouselDiffCallback());
		this.app = ListenMainApplication.getInstance();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Every entry uses the same row_carousel layout, so one view type is enough.
		return 0;
	}
	
	// Effectively endless; positions wrap around the current list when bound
	@Override
	public int getItemCount() {
		return Integer.MAX_VALUE;
	}
	
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.row_carousel, parent, false);
		return new CarouselViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// The size check prevents a modulo by zero on an empty list; in that case the holder keeps
		// its previous image.
		if (getCurrentList().size() > 0){
			// Wraps the position into the list, e.g. with 3 items, position 7 maps to index 7 % 3
			// = 1.
			Object item = getItem(position % getCurrentList().size());
			// Objects of any other type are skipped and leave the holder unchanged.
			if (item instanceof StationListItem){
				setStation((CarouselViewHolder)holder, (StationListItem)item);
			} else if (item instanceof ShowItem){
				setShow((CarouselViewHolder)holder, (ShowItem)item);
			}
		}
	}
	
	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recItems) {
		super.onAttachedToRecyclerView(recItems);
		// Kept so the adapter can reach its RecyclerView, and nulled on detach so the view is not
		// held after removal.
		this.recItems = recItems;
	}
	
	@Override
	public void onDetachedFromRecyclerView(@NonNull RecyclerView recItems) {
		super.onDetachedFromRecyclerView(recItems);
		this.recItems = null;
	}
	
	private void setStation(CarouselViewHolder holder, StationListItem station){
		Log.d("IMD", "setStation()");
		Log.d("IMD", "station: " + station.toString());
		Log.d("IMD", "station.stationListenBarLogo: " + station.stationListenBarLogo);
		// The logo URL comes from the application by station code, and the image is cropped to a
		// circle with a cross-fade.
		GlideApp.with(app)
				.load(app.getStationListenBarLogoUrl(station.stationCode))
				.circleCrop()
				.transition(DrawableTransitionOptions.withCrossFade())
				.into(holder.imgCarousel);
	}
	
	private void setShow(CarouselViewHolder holder, ShowItem show){
		GlideApp.with(app)
				.load(show.getHighlightedImageUrl())
				.circleCrop()
				.transition(DrawableTransitionOptions.withCrossFade())
				.into(holder.imgCarousel);
	}
	
	public static class CarouselViewHolder extends RecyclerView.ViewHolder {
		ImageView imgCarousel;
		
		public CarouselViewHolder(View itemView) {
			super(itemView);
			this.imgCarousel = itemView.findViewById(R.id.imgCarousel);
		}
	}
}
