/*
 * Shows a bottom sheet that promotes a migration, filled from the single MigrationPromoItem held
 * by MigrationPromoManager. The icon comes from the item's icon URL, falls back to its main image
 * URL, and is hidden when neither starts with "http". The promo button opens the item's URL in a
 * BrowserFragment placed over the MainActivity and then closes the sheet. The cancel button only
 * closes it. Every call to dismiss, from either button, sends a "promo_dismissed" analytics event.
 */
package com.bratebex.listen.controller.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.migration.MigrationPromoItem;
import com.bratebex.listen.model.migration.MigrationPromoManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.GlideApp;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class MigrationPromoDialogFragment extends BottomSheetDialogFragment
{
    private final static String TAG = "MigrationPromoDialogFragment";

    private View rootView;

    /**
     * No arguments are set; all content is read from MigrationPromoManager when the view is
     * created.
     */
    public static MigrationPromoDialogFragment newInstance()
    {
        MigrationPromoDialogFragment namesIntro = new MigrationPromoDialogFragment();
        return namesIntro;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_migration_promo, container, false);

        ListenMainApplication app = ListenMainApplication.getInstance();

        MigrationPromoItem item = MigrationPromoManager.getInstance().getItem();
        // With no promo item, the inflated layout is returned unfilled: texts and listeners are
        // not set and the cancel button's visibility is left as the layout defines it.
        if (item != null)
        {
            // A URL counts as usable only when it is non-null and starts with "http", which also
            // accepts "https".
            if (item.iconImageUrl != null && item.iconImageUrl.startsWith("http"))
            {
                // download app icon image
                ImageView imgIcon = (ImageView) rootView.findViewById(R.id.imgIcon);
                try
                {
                    GlideApp.with(getActivity()).load(item.iconImageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(imgIcon);
                }
                catch (Exception ex)
                {
                    // If starting the Glide load throws, the icon is cleared rather than keeping
                    // any placeholder.
                    imgIcon.setImageBitmap(null);
                }
            }
            else if(item.imageUrl != null && item.imageUrl.startsWith("http"))
            {
                // fall back to the promo image
                ImageView imgIcon = (ImageView) rootView.findViewById(R.id.imgIcon);
                try
                {
                    GlideApp.with(getActivity()).load(item.imageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(imgIcon);
                }
                catch (Exception ex)
                {
                    imgIcon.setImageBitmap(null);
                }
            }
            else
            {
                // hide app icon
                rootView.findViewById(R.id.lytIconBackground).setVisibility(View.GONE);
            }

            ((TextView) rootView.findViewById(R.id.txtTitle)).setText(item.title);
            ((TextView) rootView.findViewById(R.id.txtDescription)).setText(item.description);

            CardView btnPromo = (CardView) rootView.findViewById(R.id.btnPromo);
            // The button takes the app's theme colour, and its label is forced to white so it
            // stays readable on that colour.
            btnPromo.setCardBackgroundColor(app.getAppColor());
            ((TextView) btnPromo.findViewById(R.id.txtButtonTitle)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) btnPromo.findViewById(R.id.txtButtonTitle)).setText(item.promoButtonText);
            btnPromo.findViewById(R.id.lytButton).setOnClickListener(onPromoButtonListener);

            TextView btnCancel = (TextView) rootView.findViewById(R.id.btnCancel);
            btnCancel.setText(item.cancelButtonText);
            btnCancel.setOnClickListener(onCancelButtonListener);
            // Made visible explicitly, only when an item exists.
            btnCancel.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Initialised when the fragment is constructed, so it is already non-null when onCreateView
     * attaches it.
     */
    public View.OnClickListener onPromoButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d(TAG, "onPromoButtonListener()");
            // The item is read again at click time rather than captured from onCreateView; if the
            // manager has none by then, no browser opens but the sheet still closes.
            MigrationPromoItem item = MigrationPromoManager.getInstance().getItem();
            if (item != null)
            {
                BrowserFragment fragment = BrowserFragment.newInstance();
                fragment.setUrl(item.promoUrl);
                fragment.setTitle(item.title);
                ((MainActivity) MigrationPromoDialogFragment.this.getActivity()).addFragmentOnTopWithFade(fragment, true);
            }

            // Closing goes through the overridden dismiss, so a promo click is also recorded as
            // "promo_dismissed".
            dismiss();
        }
    };

    public View.OnClickListener onCancelButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d(TAG, "onCancelButtonListener()");
            dismiss();
        }
    };

    @Override
    public void dismiss()
    {
        Log.d(TAG, "dismiss()");
        // Logged on every explicit dismiss call, whether it comes from the promo button or the
        // cancel button.
        AnalyticsManager.getInstance().sendEvent("migration", "promo_dismissed", "", 0L);

        super.dismiss();
    }
}
