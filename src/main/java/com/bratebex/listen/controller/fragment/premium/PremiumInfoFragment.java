/*
 * Shows the premium benefits screen: a header image with a gradient overlay, a title, a scrolling
 * list of benefits, a restore link and a subscribe button, all filled from app.premiumInfoFeed.
 * onCreateView inflates the layout and wires a vertical RecyclerView to a PremiumPackageAdapter.
 * It then calls setInfo for the fixed views and refresh for the list, so the adapter must exist
 * before refresh runs. Pressing the button hands control to the hosting PremiumActivity's
 * choosePlan, while the restore link launches LoginActivity for a result. A static reference to
 * the fragment is kept only while its view exists.
 */
package com.bratebex.listen.controller.fragment.premium;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.PremiumActivity;
import com.bratebex.listen.controller.adapter.PremiumPackageAdapter;
import com.bratebex.listen.controller.fragment.ListenFragment;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.PremiumBenefitItem;
import com.bratebex.listen.model.PremiumInfoItem;
import com.bratebex.listen.utils.GlideApp;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.List;

public class PremiumInfoFragment extends ListenFragment {
    private static final String TAG = "PremiumInfoFragment";
    /**
     * Set when the view is created and cleared in onDestroyView, so getInstance returns null
     * whenever no view is alive.
     */
    private static PremiumInfoFragment instance;

    private RecyclerView recItems;

    private PremiumPackageAdapter benefitAdapter;

    /**
     * Attaches an empty arguments Bundle; this code reads no arguments back.
     */
    public static PremiumInfoFragment newInstance() {
        PremiumInfoFragment fragment = new PremiumInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static PremiumInfoFragment getInstance() {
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
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_premium_info, container, false);

        instance = this;

        recItems = rootView.findViewById(R.id.recItems);
        benefitAdapter = new PremiumPackageAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(app);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recItems.setHasFixedSize(false);
        recItems.setLayoutManager(layoutManager);
        recItems.setAdapter(benefitAdapter);

        // setInfo runs before refresh, and refresh reads app.premiumInfoFeed without a null check,
        // so the feed must already be loaded or this throws.
        setInfo();
        refresh();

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
        Log.d(TAG, "setInfo()");

        // Without a loaded feed, every text and the header image keep their layout defaults; only
        // the button wiring after this block still runs.
        if (app != null && app.premiumInfoFeed != null) {
            TextView txtPremiumTitle = rootView.findViewById(R.id.txtPremiumTitle);
            txtPremiumTitle.setText(app.premiumInfoFeed.getPremiumBenefitHeaderTitle());

            Log.d(TAG, "premiumInfoItem: " + app.premiumInfoFeed.getPremiumInfoItem());

            PremiumInfoItem premiumInfoItem = app.premiumInfoFeed.getPremiumInfoItem();
            if (premiumInfoItem != null) {
                TextView txtPremiumFooter = rootView.findViewById(R.id.txtPremiumFooter);
                txtPremiumFooter.setText(premiumInfoItem.premiumConversionButtonSupportText);

                String path = app.premiumInfoFeed.getPremiumBenefitHeaderImageUrl();
                final ImageView imgHeader = rootView.findViewById(R.id.imgHeader);

                // A null header URL hides the image view instead of attempting a load.
                if (path != null) {
                    try {
                        GlideApp.with(getActivity()).load(path).transition(DrawableTransitionOptions.withCrossFade()).into(imgHeader);

                        // Set overlay gradient
                        int[] colors = { Color.parseColor("#00000000"), Color.parseColor("#00000000"), Color.parseColor("#000000") };
                        // With three stops and the center at 0.5, the first two colors keep the
                        // upper half clear, and the overlay then fades to black at the bottom
                        // edge.
                        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                        gd.setCornerRadius(0f);
                        gd.setGradientCenter(0, 0.5f);
                        imgHeader.setForeground(gd);

                        // Scale to fit the screen width
                        Matrix m = imgHeader.getImageMatrix();
                        // The scale maps the drawable's intrinsic width onto the screen width,
                        // e.g. a 540 px wide drawable on a 1080 px screen gives 2.0. That scale is
                        // applied equally to both axes on top of the existing matrix. A missing
                        // drawable or any other exception lands in the catch, which clears the
                        // image.
                        float scaleDivider = imgHeader.getDrawable().getIntrinsicWidth();
                        float scale = getResources().getDisplayMetrics().widthPixels / scaleDivider;
                        m.postScale(scale, scale);
                        imgHeader.setImageMatrix(m);
                    } catch (Exception ex) {
                        imgHeader.setImageBitmap(null);
                    }
                } else {
                    imgHeader.setVisibility(View.GONE);
                }

                TextView txtPremiumRestore = rootView.findViewById(R.id.txtPremiumRestore);
                // The restore link is only offered to signed-out users, and it opens the login
                // flow.
                if (app.isUserLoggedIn()) {
                    txtPremiumRestore.setVisibility(View.GONE);
                } else {
                    txtPremiumRestore.setVisibility(View.VISIBLE);
                    txtPremiumRestore.setText(app.getLanguageString("premium_multi_restore"));
                    txtPremiumRestore.setOnClickListener(onRestoreButtonListener);
                }

                TextView txtButtonTitle = rootView.findViewById(R.id.txtButtonTitle);
                // The button label and its accessibility description follow the trial state; the
                // description is the chosen text, a space, and the localized button suffix.
                if (app.isTrialAvailable()) {
                    txtButtonTitle.setText(premiumInfoItem.premiumConversionButtonTrialText);
                    rootView.findViewById(R.id.lytButton).setContentDescription(premiumInfoItem.premiumConversionButtonTrialText + " " + app.getLanguageString("access_suffix_button"));
                } else {
                    txtButtonTitle.setText(premiumInfoItem.premiumConversionButtonActivationText);
                    rootView.findViewById(R.id.lytButton).setContentDescription(premiumInfoItem.premiumConversionButtonActivationText + " " + app.getLanguageString("access_suffix_button"));
                }
                txtButtonTitle.setTextColor(getResources().getColor(R.color.white));
            }
        }

        // Button wiring and color sit outside the feed check, so the button is clickable and gold
        // even when no texts were loaded.
        View lytButton = rootView.findViewById(R.id.lytButton);
        lytButton.setOnClickListener(onSubscribeButtonListener);

        CardView btnSubscribe = rootView.findViewById(R.id.btnSubscribe);
        btnSubscribe.setCardBackgroundColor(getResources().getColor(R.color.premium_gold));
    }

    /**
     * Builds the list as two dividers, the benefits, then two dividers, with position picking the
     * row style: index 0 is TOP, the last index is BOTTOM, and the others are MIDDLE. Three
     * benefits yield DIVIDER, DIVIDER, TOP, MIDDLE, BOTTOM, DIVIDER, DIVIDER. A single benefit
     * gets only TOP because the first check wins, and an empty list leaves just the four dividers.
     */
    private void refresh() {
        Log.d(TAG, "refresh()");

        List<PageItem> items = new ArrayList<>();
        items.add(new PageItem(PageItemType.DIVIDER));
        items.add(new PageItem(PageItemType.DIVIDER));

        List<PremiumBenefitItem> benefits = app.premiumInfoFeed.getPremiumBenefits();
        for(int i=0;i<benefits.size();i++) {
            if (i == 0) {
                items.add(new PageItem(PageItemType.BENEFIT_PREMIUM_TOP, benefits.get(i)));
            } else if (i == benefits.size() - 1) {
                items.add(new PageItem(PageItemType.BENEFIT_PREMIUM_BOTTOM, benefits.get(i)));
            } else {
                items.add(new PageItem(PageItemType.BENEFIT_PREMIUM_MIDDLE, benefits.get(i)));
            }
        }

        // Complete list by adding a footer
        items.add(new PageItem(PageItemType.DIVIDER));
        items.add(new PageItem(PageItemType.DIVIDER));

        // Display option list
        benefitAdapter.submitList(items);
    }

    /**
     * Does nothing unless the host is a PremiumActivity; then choosePlan moves the flow on.
     */
    private View.OnClickListener onSubscribeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onSubscribeButtonListener()");
            if (parentActivity != null && parentActivity instanceof PremiumActivity) {
                ((PremiumActivity) parentActivity).choosePlan();
            }
        }
    };

    /**
     * The extras mark the login as coming from settings within the premium flow, and the activity
     * is started for a result under request code 1234.
     */
    private View.OnClickListener onRestoreButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Start login activity for restore
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("fromSettings", true);
            intent.putExtra("showPremiumFlow", true);
            startActivityForResult(intent, 1234);
        }
    };
}
