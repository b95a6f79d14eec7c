/*
 * Builds a premium subscription page from PageItems submitted through ListAdapter and diffed by
 * PageItemDiffCallback: a title, package cards, benefit rows in top, middle and bottom styles, and
 * padding dividers. Each item's type value is also its view type, so creation and binding branch
 * on the same PageItemType. Package cards read their price, saving, per-month price and duration
 * text from the RevenueCatManager singleton. They choose which tag and extra prices to show from
 * the product's ISO 8601 billing period. Tapping a package calls the shared listener with the
 * package as the view's tag.
 */
package com.bratebex.listen.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.utils.PageItemDiffCallback;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.revenuecat.purchases.models.StoreProduct;

public class PremiumPackageAdapter extends ListAdapter<PageItem, RecyclerView.ViewHolder> {
	private static final String TAG = "PremiumPackageAdapter";
	private ListenMainApplication app;
	private View.OnClickListener packageButtonListener;
	
	public void setPackageButtonListener(View.OnClickListener packageButtonListener) {
		this.packageButtonListener = packageButtonListener;
	}
	
	public PremiumPackageAdapter(){
		super(new PageItemDiffCallback());
		this.app = ListenMainApplication.getInstance();
	}
	
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Selected and unselected packages use different layouts with the same holder and binding,
		// so the selection is expressed only through the item type.
		if (viewType == PageItemType.TITLE.getValue()){
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.row_package_title, parent, false);
			return new TitleViewHolder(view);
		}else if (viewType == PageItemType.PACKAGE_PREMIUM.getValue()){
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.row_package, parent, false);
			return new PackageViewHolder(view);
		}else if (viewType == PageItemType.PACKAGE_PREMIUM_SELECTED.getValue()){
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.row_package_selected, parent, false);
			return new PackageViewHolder(view);
		}else if (viewType == PageItemType.BENEFIT_PREMIUM_TOP.getValue()){
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.row_benefit_top, parent, false);
			return new BenefitViewHolder(view);
		}else if (viewType == PageItemType.BENEFIT_PREMIUM_MIDDLE.getValue()){
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.row_benefit_middle, parent, false);
			return new BenefitViewHolder(view);
		}else if (viewType == PageItemType.BENEFIT_PREMIUM_BOTTOM.getValue()){
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.row_benefit_bottom, parent, false);
			return new BenefitViewHolder(view);
		}else if (viewType == PageItemType.DIVIDER.getValue()){
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.row_padding_16dp, parent, false);
			return new DividerViewHolder(view);
		}
		return null;
	}
	
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		PageItem item = getItem(position);
		// DIVIDER has no case because its padding layout carries no data.
		switch (item.type) {
			case PACKAGE_PREMIUM_SELECTED:
			case PACKAGE_PREMIUM:
				setPackage((PackageViewHolder)holder, item); break;
			case BENEFIT_PREMIUM_TOP:
			case BENEFIT_PREMIUM_BOTTOM:
			case BENEFIT_PREMIUM_MIDDLE:
				setBenefit((BenefitViewHolder) holder, item); break;
			case TITLE:
				setTitle((TitleViewHolder) holder, item); break;
		}
	}
	
	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recItems) {
		super.onAttachedToRecyclerView(recItems);
	}
	
	@Override
	public void onDetachedFromRecyclerView(@NonNull RecyclerView recItems) {
		super.onDetachedFromRecyclerView(recItems);
	}
	
	@Override
	public int getItemViewType(int position) {
		return getItem(position).type.getValue();
	}
	
	@Override
	public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
	
	}
	
	@Override
	public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
	
	}
	
	private void setTitle(TitleViewHolder holder, PageItem item){
		holder.txtTitle.setText(item.title);
	}
	
	private void setPackage(PackageViewHolder holder, PageItem item){
		ListenMainApplication app = ListenMainApplication.getInstance();
		StoreProduct product = item.premiumPackage.getProduct();
		
		// With only one premium package, the tag and saving labels stay hidden, since there is no
		// other package to compare against.
		int countPremiumPackages = RevenueCatManager.getInstance().countPremiumPackages();
		// The period is an ISO 8601 duration string, so a weekly package ("P1W") shows neither a
		// tag nor a per-month price.
		if (product.getPeriod().getIso8601().equals("P1W")) {

			holder.txtPackageTag.setVisibility(View.GONE);
			holder.txtPackagePricePerMonth.setVisibility(View.GONE);
		} else {
			// Monthly ("P1M"): shows the popular tag only when there are several packages; the
			// per-month price and the saving stay hidden.
			if (product.getPeriod().getIso8601().equals("P1M")) {
				holder.txtPackageTag.setText(app.getLanguageString("premium_multi_popular"));
				holder.txtPackageTag.setVisibility(countPremiumPackages > 1 ? View.VISIBLE : View.GONE);

				holder.txtPackagePricePerMonth.setVisibility(View.GONE);
				holder.txtPackageSaving.setVisibility(View.GONE);
			} else if (product.getPeriod().getIso8601().equals("P1Y")) {
				holder.txtPackageTag.setText(app.getLanguageString("premium_multi_best_value"));
				holder.txtPackageTag.setVisibility(countPremiumPackages > 1 ? View.VISIBLE : View.GONE);

				holder.txtPackagePricePerMonth.setVisibility(View.VISIBLE);
				holder.txtPackageSaving.setVisibility(countPremiumPackages > 1 ? View.VISIBLE : View.GONE);
			} else {

				holder.txtPackageTag.setVisibility(View.GONE);
				holder.txtPackagePricePerMonth.setVisibility(View.GONE);

				holder.txtPackagePricePerMonth.setVisibility(View.VISIBLE);
				holder.txtPackageSaving.setVisibility(countPremiumPackages > 1 ? View.VISIBLE : View.GONE);
			}
		}
		
		// All price texts are set whatever their visibility, so a view made visible later already
		// holds this product's values.
		holder.txtPackagePricePerMonth.setText(RevenueCatManager.getInstance().getPricePerMonth(product));
		holder.txtPackagePrice.setText(RevenueCatManager.getInstance().getPriceTotal(product));
		holder.txtPackageDuration.setText(RevenueCatManager.getInstance().getPeriodText(item.premiumPackage.getProduct().getPeriod().getIso8601()));
		holder.txtPackageSaving.setText(RevenueCatManager.getInstance().getPriceSaving(product));
		
		// The tag lets packageButtonListener know which package was chosen.
		holder.lytButton.setTag(item.premiumPackage);
		holder.lytButton.setOnClickListener(packageButtonListener);
	}
	
	private void setBenefit(BenefitViewHolder holder, PageItem item){
		holder.txtBenefitTitle.setText(item.premiumBenefit.title);
		holder.txtBenefitDescription.setText(item.premiumBenefit.description);
		
		// Benefit icons load by URL with a cross-fade, with no circle crop.
		GlideApp.with(app)
				.load(item.premiumBenefit.iconUrl)
				.transition(DrawableTransitionOptions.withCrossFade())
				.into(holder.imgBenefit);
	}

	public static class TitleViewHolder extends RecyclerView.ViewHolder{
		TextView txtTitle;
		
		public TitleViewHolder(View itemView) {
			super(itemView);
			
			this.txtTitle = itemView.findViewById(R.id.txtTitle);
		}
	}
	/**
	 * Not static, unlike TitleViewHolder, so each instance keeps a reference to its enclosing
	 * adapter.
	 */
	public class PackageViewHolder extends RecyclerView.ViewHolder{
		RelativeLayout lytButton;
		TextView txtPackageTag;
		TextView txtPackageDuration;
		TextView txtPackagePricePerMonth;
		TextView txtPackageSaving;
		TextView txtPackagePrice;
		
		public PackageViewHolder(View itemView) {
			super(itemView);
			
			this.lytButton = itemView.findViewById(R.id.lytButton);
			this.txtPackageTag = itemView.findViewById(R.id.txtPackageTag);
			this.txtPackageDuration = itemView.findViewById(R.id.txtPackageDuration);
			this.txtPackagePricePerMonth = itemView.findViewById(R.id.txtPackagePricePerMonth);
			this.txtPackageSaving = itemView.findViewById(R.id.txtPackageSaving);
			this.txtPackagePrice = itemView.findViewById(R.id.txtPackagePrice);
			this.lytButton = itemView.findViewById(R.id.lytButton);
		}
	}
	
	public static class DividerViewHolder extends RecyclerView.ViewHolder{
		
		public DividerViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	public class BenefitViewHolder extends RecyclerView.ViewHolder{
		TextView txtBenefitTitle;
		TextView txtBenefitDescription;
		ImageView imgBenefit;
		
		public BenefitViewHolder(View itemView) {
			super(itemView);
			
			this.txtBenefitTitle = itemView.findViewById(R.id.txtBenefitTitle);
			this.txtBenefitDescription = itemView.findViewById(R.id.txtBenefitDescription);
			this.imgBenefit = itemView.findViewById(R.id.imgBenefit);
		}
	}
}
