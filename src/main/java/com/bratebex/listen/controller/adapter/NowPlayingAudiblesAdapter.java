/*
 * Renders a page of "now playing" rows from a caller-owned list of PageItem: audible cards, a
 * sign-in button, a view-all button, a loading row and two sizes of divider. Each item's type
 * value is also its view type, so getItemViewType, onCreateViewHolder and onBindViewHolder all
 * branch on the same PageItemType and the holder casts depend on that match. Click listeners and
 * the station color sit in fields and are only read during binding, so set them before rows bind
 * or rebind afterwards. The shared audible listener finds the tapped AudibleItem through the view
 * tag.
 */
package com.bratebex.listen.controller.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.utils.GlideApp;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;

public class NowPlayingAudiblesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private ListenMainApplication app;
	private View.OnClickListener audibleButtonListener;
	private View.OnClickListener viewAllButtonListener;
	private View.OnClickListener signInButtonListener;
	/**
	 * Held by reference, not copied, so a caller that edits this list must also call the adapter's
	 * notify methods.
	 */
	private ArrayList<PageItem> items;
	/**
	 * Stays 0 until setStationColor is called; darkenColor turns 0 into opaque black, because
	 * HSVToColor(float[]) sets alpha to 0xFF.
	 */
	private int stationColor = 0;
	
	public void setAudibleButtonListener(View.OnClickListener audibleButtonListener) {
        this.audibleButtonListener = audibleButtonListener;
    }
	
	public void setViewAllButtonListener(View.OnClickListener viewAllButtonListener) {
        this.viewAllButtonListener = viewAllButtonListener;
    }
	
	public void setSignInButtonListener(View.OnClickListener signInButtonListener) {
        this.signInButtonListener = signInButtonListener;
    }
	
	public void setStationColor(int stationColor) {
		this.stationColor = stationColor;
	}
	
	public NowPlayingAudiblesAdapter(ArrayList<PageItem> items){
		this.items = items;
		this.app = ListenMainApplication.getInstance();
	}
	
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Each view type gets its own layout; both divider types share DividerViewHolder and
		// differ only by layout height.
		if (viewType == PageItemType.AUDIBLE.getValue()){
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.row_now_playing_audible, parent, false);
			return new AudibleViewHolder(view);
		}else if (viewType == PageItemType.SIGN_IN_BUTTON.getValue()){
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.row_now_playing_sign_in, parent, false);
			return new SignInViewHolder(view);
		}else if (viewType == PageItemType.VIEW_ALL_BUTTON.getValue()){
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.row_now_playing_view_all, parent, false);
			return new ViewAllButtonViewHolder(view);
		}else if (viewType == PageItemType.LOADING_RELATED.getValue()){
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.row_now_playing_loading, parent, false);
			return new LoadingRelatedViewHolder(view);
		} else if (viewType == PageItemType.LARGE_DIVIDER.getValue()){
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.row_now_playing_large_divider, parent, false);
			return new DividerViewHolder(view);
		} else if (viewType == PageItemType.VERY_LARGE_DIVIDER.getValue()){
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.row_now_playing_very_large_divider, parent, false);
			return new DividerViewHolder(view);
		}
		return null;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		PageItem item = items.get(position);
		// LARGE_DIVIDER and VERY_LARGE_DIVIDER have no case because their layouts carry no data to
		// bind.
		switch (item.type) {
			case AUDIBLE:
				setAudible((AudibleViewHolder) holder, item.audible);break;
			case SIGN_IN_BUTTON:
				setSignInButton((SignInViewHolder) holder, item.title);break;
			case VIEW_ALL_BUTTON:
				setViewAllButton((ViewAllButtonViewHolder) holder, item.title);break;
			case LOADING_RELATED:
				setLoadingRelated((LoadingRelatedViewHolder) holder, item.title);break;
		}
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).type.getValue();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	private void setAudible(AudibleViewHolder holder, AudibleItem audible) {
		// Audible cards and the sign-in card use the same darkened station color, so they match
		// each other.
		holder.lytRow.setCardBackgroundColor(darkenColor(stationColor));
		
		String imageUrl = audible.getImageUrl();
		// A null URL clears the image, so a recycled holder does not keep showing the artwork of
		// the row it last held.
		if (imageUrl != null) {
			GlideApp.with(app)
					.load(imageUrl)
					.transition(DrawableTransitionOptions.withCrossFade())
					.into(holder.imgAudible);
		}
		else {
			holder.imgAudible.setImageBitmap(null);
		}
		
		holder.imgPremium.setVisibility(audible.isPremiumOnly ? View.VISIBLE : View.GONE);
		
		// The displayed title is trimmed, but the content description below uses the untrimmed
		// title.
		holder.txtTitle.setText(audible.title.trim());
		holder.txtInfo.setText(audible.getInfo());
		
		holder.lytButton.setOnClickListener(audibleButtonListener);
		// The tag is how the single shared listener tells which audible was tapped.
		holder.lytButton.setTag(audible);
		
		// The localized template's #TITLE# placeholder is replaced with the audible's title for
		// screen readers.
		String contentDescription = app.getLanguageString("access_now_playing_audible_button").replace("#TITLE#", audible.title);
		holder.lytButton.setContentDescription(contentDescription);
	}
	
	private void setViewAllButton(ViewAllButtonViewHolder holder, String title) {
		holder.txtTitle.setText(title.trim());
		// The listener goes on the text view itself, unlike audible rows, where it goes on
		// lytButton.
		holder.txtTitle.setOnClickListener(viewAllButtonListener);
	}

	private void setSignInButton(SignInViewHolder holder, String title) {
		holder.lytRow.setCardBackgroundColor(darkenColor(stationColor));
		holder.txtTitle.setText(title.trim());
		holder.txtTitle.setOnClickListener(signInButtonListener);
	}

	private void setLoadingRelated(LoadingRelatedViewHolder holder, String title) {
		holder.txtTitle.setText(title.trim());
	}
	
	/**
	 * Keeps hue and saturation and scales brightness (HSV value) by 0.8. Example: 0xFFFF0000 gives
	 * H=0, S=1, V=1, then V=0.8 and back 0xFFCC0000 (255 × 0.8 = 204 = 0xCC). Any alpha in the
	 * input is lost.
	 */
	protected int darkenColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		float factor = 0.8f;
		hsv[2] *= factor;
		return Color.HSVToColor(hsv);
	}
	
	/**
	 * Caches the child views once per holder, so binding does no findViewById lookups.
	 */
	public static class AudibleViewHolder extends RecyclerView.ViewHolder{
		CardView lytRow;
		ImageView imgAudible;
		ImageView imgPremium;
		TextView txtTitle;
		TextView txtInfo;
		FrameLayout lytButton;
		
		public AudibleViewHolder(View itemView) {
			super(itemView);
			// The root of row_now_playing_audible must be a CardView, or this cast throws.
			this.lytRow = (CardView) itemView;
			this.imgAudible = itemView.findViewById(R.id.imgAudible);
			this.imgPremium = itemView.findViewById(R.id.imgPremium);
			this.txtTitle = itemView.findViewById(R.id.txtTitle);
			this.txtInfo = itemView.findViewById(R.id.txtInfo);
			this.lytButton = itemView.findViewById(R.id.lytButton);
		}
	}
	
	public static class SignInViewHolder extends RecyclerView.ViewHolder{
		CardView lytRow;
		TextView txtTitle;
		FrameLayout lytButton;
		
		public SignInViewHolder(View itemView) {
			super(itemView);
			this.lytRow = (CardView) itemView;
			this.txtTitle = itemView.findViewById(R.id.txtTitle);
			this.lytButton = itemView.findViewById(R.id.lytButton);
		}
	}
	
	public static class ViewAllButtonViewHolder extends RecyclerView.ViewHolder{
		TextView txtTitle;
		
		public ViewAllButtonViewHolder(View itemView) {
			super(itemView);
			this.txtTitle = itemView.findViewById(R.id.txtTitle);
		}
	}
	
	public static class LoadingRelatedViewHolder extends RecyclerView.ViewHolder{
		TextView txtTitle;
		
		public LoadingRelatedViewHolder(View itemView) {
			super(itemView);
			this.txtTitle = itemView.findViewById(R.id.txtTitle);
		}
	}
	
	public static class DividerViewHolder extends RecyclerView.ViewHolder{
		
		public DividerViewHolder(View itemView) {
			super(itemView);
		}
	}
}
