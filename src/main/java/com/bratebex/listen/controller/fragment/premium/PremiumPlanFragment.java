/*
 * Shows the plan selection screen: a list with a trial-dependent title, the premium package from
 * RevenueCatManager and a divider, plus terms and privacy links and a subscribe button.
 * onCreateView wires the RecyclerView and adapter and registers the package row listener, then
 * runs setInfo and refresh; the static instance is published only after both finish. Tapping a
 * package stores it in RevenueCatManager and rebuilds the list, while tapping the button calls the
 * hosting PremiumActivity's subscribe. Link taps in the terms text open BrowserActivity, using the
 * termsUrl and privacyUrl values captured in displayLinks.
 */
package com.bratebex.listen.controller.fragment.premium;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.activity.BrowserActivity;
import com.bratebex.listen.controller.activity.PremiumActivity;
import com.bratebex.listen.controller.adapter.PremiumPackageAdapter;
import com.bratebex.listen.controller.fragment.ListenFragment;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.PremiumInfoItem;
import com.bratebex.listen.model.RevenueCatManager;
import com.revenuecat.purchases.Package;

import java.util.ArrayList;
import java.util.List;

public class PremiumPlanFragment extends ListenFragment {
    private static final String TAG = "PremiumPlanFragment";
    private static PremiumPlanFragment instance;

    /**
     * Filled by displayLinks and read by LinkClick to choose the browser title; stays null if
     * reading the URL fails.
     */
    @Nullable
    protected String termsUrl = null;
    @Nullable
    protected String privacyUrl = null;

    private RecyclerView recItems;

    private PremiumPackageAdapter packageAdapter;

    public static PremiumPlanFragment newInstance() {
        PremiumPlanFragment fragment = new PremiumPlanFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static PremiumPlanFragment getInstance() {
        return instance;
    }

    //region Lifecycle overrides
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_premium_plan, container, false);

        recItems = rootView.findViewById(R.id.recItems);
        packageAdapter = new PremiumPackageAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(app);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recItems.setHasFixedSize(false);
        recItems.setLayoutManager(layoutManager);
        recItems.setAdapter(packageAdapter);
        // Registered before refresh makes the first submitList call, so package rows have a
        // listener from the start.
        packageAdapter.setPackageButtonListener(onPackageButtonListener);

        setInfo();
        refresh();

        // Published only after setInfo and refresh return, so getInstance still returns null while
        // the view is being built.
        instance = this;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");
        instance = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    //endregion

    protected void setInfo() {
        if (app != null && app.premiumInfoFeed != null) {
            PremiumInfoItem premiumInfoItem = app.premiumInfoFeed.getPremiumInfoItem();
            if (premiumInfoItem != null) {
                TextView txtPremiumFooter = rootView.findViewById(R.id.txtPremiumFooter);
                txtPremiumFooter.setText(premiumInfoItem.premiumConversionButtonSupportText);

                TextView txtButtonTitle = rootView.findViewById(R.id.txtButtonTitle);
                if (app.isTrialAvailable()) {
                    txtButtonTitle.setText(premiumInfoItem.premiumConversionButtonTrialText);
                    rootView.findViewById(R.id.lytButton).setContentDescription(premiumInfoItem.premiumConversionButtonTrialText + " " + app.getLanguageString("access_suffix_button"));
                } else {
                    txtButtonTitle.setText(premiumInfoItem.premiumConversionButtonActivationText);
                    rootView.findViewById(R.id.lytButton).setContentDescription(premiumInfoItem.premiumConversionButtonActivationText + " " + app.getLanguageString("access_suffix_button"));
                }
                txtButtonTitle.setTextColor(getResources().getColor(R.color.white));

                // Links and the title are only set when a PremiumInfoItem exists; otherwise the
                // terms text keeps its layout default.
                displayLinks();
            }
        }

        View lytButton = rootView.findViewById(R.id.lytButton);
        lytButton.setOnClickListener(onSubscribeButtonListener);

        CardView btnSubscribe = rootView.findViewById(R.id.btnSubscribe);
        btnSubscribe.setCardBackgroundColor(getResources().getColor(R.color.premium_gold));
    }

    /**
     * Defaults to the Google store name and switches only when the installer package equals the
     * one checked; a null installer keeps the default.
     */
    private String getStoreName() {
        String store = "Google Play";
        String installer = app.getPackageManager().getInstallerPackageName(app.getPackageName());
        if (installer != null && installer.equals("com.amazon.venezia"))
            store = "Amazon App Store";
        return store;
    }

    private void displayLinks() {
        Log.d(TAG, "premiumInfoItem: " + app.premiumInfoFeed.getPremiumInfoItem());

        TextView txtPremiumTitle = rootView.findViewById(R.id.txtPremiumTitle);
        txtPremiumTitle.setText(app.premiumInfoFeed.getPremiumBenefitHeaderTitle());

        TextView txtPremiumTermsInfo = rootView.findViewById(R.id.txtPremiumTermsInfo);
        String termsinfo = app.getLanguageString("premium_dialog_terms_info");

        // Placeholders are replaced in order, and if getting either URL throws, or a URL is null
        // so replace throws, the exception is swallowed. Any placeholder not yet replaced then
        // stays in the text; e.g. a failure on the privacy URL leaves #PRIVACY_URL# while the
        // terms link is already filled.
        try {
            termsUrl = app.getTermsUrl();
            termsinfo = termsinfo.replace("#TERMS_URL#", termsUrl);

            privacyUrl = app.getPrivacyUrl();
            termsinfo = termsinfo.replace("#PRIVACY_URL#", privacyUrl);
        } catch (Exception ex) {
            // ignore
        }
        // The string is parsed as HTML so its anchors become URLSpans, and LinkMovementMethod lets
        // those spans receive taps.
        txtPremiumTermsInfo.setText(Html.fromHtml(termsinfo));
        txtPremiumTermsInfo.setTextColor(app.getResources().getColor(R.color.white));
        txtPremiumTermsInfo.setMovementMethod(LinkMovementMethod.getInstance());

        // Strip standard link span and apply our own, showing links in a browser view instead
        CharSequence text = txtPremiumTermsInfo.getText();
        // Every URLSpan is replaced by a LinkClick over the same start and end. clearSpans also
        // drops every other span, such as bold or italic from the HTML. If the text is not
        // Spannable, the default URL handling stays.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) txtPremiumTermsInfo.getText();
            URLSpan[] us = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for(URLSpan url : us) {
                LinkClick click = new LinkClick(url.getURL());
                style.setSpan(click, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            txtPremiumTermsInfo.setText(style);
        }
    }

    /**
     * Rebuilds the list as three rows: a TITLE chosen by trial availability, the premium package
     * marked as selected, and a closing DIVIDER. premiumInfoItem is dereferenced without a null
     * check, so a feed without one throws here.
     */
    private void refresh() {
        Log.d(TAG, "refresh()");

        List<PageItem> items = new ArrayList<>();

        PremiumInfoItem premiumInfoItem = app.premiumInfoFeed.getPremiumInfoItem();
        if (app.isTrialAvailable()) {
            items.add(new PageItem(PageItemType.TITLE, premiumInfoItem.premiumMultiOfferTrialNotUsedText));
            Log.d(TAG, "title: " + premiumInfoItem.premiumMultiOfferTrialNotUsedText);
        } else {
            items.add(new PageItem(PageItemType.TITLE, premiumInfoItem.premiumMultiOfferTrialUsedText));
            Log.d(TAG, "title: " + premiumInfoItem.premiumMultiOfferTrialUsedText);
        }

        Package premiumPackage = RevenueCatManager.getInstance().getPremiumPackage();
        Log.d(TAG, "premiumPackage: " + premiumPackage);
        items.add(new PageItem(PageItemType.PACKAGE_PREMIUM_SELECTED, premiumPackage));

        items.add(new PageItem(PageItemType.DIVIDER));

        // Display option list
        packageAdapter.submitList(items);
    }

    /**
     * Acts only when hosted by a PremiumActivity, then delegates the purchase to its subscribe
     * method.
     */
    private View.OnClickListener onSubscribeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onSubscribeButtonListener()");
            if (parentActivity != null && parentActivity instanceof PremiumActivity) {
                ((PremiumActivity) parentActivity).subscribe("???");
            }
        }
    };

    /**
     * The tapped row's tag carries its Package; after that package is stored as current, refresh
     * resubmits the list, reading the package again from RevenueCatManager.
     */
    private View.OnClickListener onPackageButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onPackageButtonListener()");
            Package pkg = (Package)v.getTag();

            RevenueCatManager.getInstance().setCurrentPackage(pkg);
            refresh();
        }
    };

    /**
     * Click span that keeps the link's URL and opens it inside BrowserActivity with controls
     * hidden. Only an exact match with termsUrl gets the terms title. Every other URL, including
     * any URL when termsUrl is null, gets the privacy title.
     */
    private class LinkClick extends ClickableSpan {
        private String mUrl;
        LinkClick(String url) {
            mUrl = url;
        }
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("url", mUrl);
            intent.putExtra("showControls", false);
            if (mUrl.equals(termsUrl)) {
                intent.putExtra("title", app.getLanguageString("settings_account_terms"));
            } else {
                intent.putExtra("title", app.getLanguageString("settings_account_privacy"));
            }
            intent.putExtra("appTint", true);
            startActivity(intent);
        }
    }
}
