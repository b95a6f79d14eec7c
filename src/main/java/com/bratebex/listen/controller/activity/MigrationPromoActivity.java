/*
 * Shows a promotion from MigrationPromoManager's current item: a toolbar, optional hero and logo
 * images, title, description, a promo button and a cancel button. The promo button closes this
 * screen and opens the item's promo URL in BrowserActivity with controls hidden; cancel only
 * closes it. Each destruction sends a promo_dismissed analytics event, including after a promo
 * click. If there is no item, the views keep their layout defaults.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.bratebex.listen.R;
import com.bratebex.listen.model.migration.MigrationPromoItem;
import com.bratebex.listen.model.migration.MigrationPromoManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.GlideApp;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class MigrationPromoActivity extends ListenActivity {

    private static final String TAG = MigrationPromoActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // Set layout
        setContentView(R.layout.activity_migration_promo);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbMain);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The toolbar shows only the up arrow: title, subtitle and logo are suppressed.
            actionBar.setTitle("");
            actionBar.setSubtitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
        }

        // MigrationPromoItem
        MigrationPromoItem item = MigrationPromoManager.getInstance().getItem();
        if (item != null) {

            // Hero image
            if (item.heroImageUrl != null && item.heroImageUrl.startsWith("http")) {
                ImageView imgHero = (ImageView) findViewById(R.id.imgHero);
                try {
                    GlideApp.with(thisActivity).load(item.heroImageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(imgHero);
                }
                catch (Exception ex) {
                    imgHero.setImageBitmap(null);
                }
            }
            else {
                findViewById(R.id.lytHeroBackground).setVisibility(View.GONE);
            }

            // Image
            if (item.imageUrl != null && item.imageUrl.startsWith("http")) {
                ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
                try {
                    GlideApp.with(thisActivity).load(item.imageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(imgLogo);
                }
                catch (Exception ex) {
                    imgLogo.setImageBitmap(null);
                }
            }
            else {
                findViewById(R.id.lytLogoBackground).setVisibility(View.GONE);
            }

            // Title
            ((TextView)findViewById(R.id.txtTitle)).setText(item.title);

            // Description
            ((TextView)findViewById(R.id.txtDescription)).setText(item.description);

            // Promo button
            CardView btnPromo = (CardView) findViewById(R.id.btnPromo);
            btnPromo.setCardBackgroundColor(listenApp.getAppColor());
            ((TextView) btnPromo.findViewById(R.id.txtButtonTitle)).setTextColor(getResources().getColor(R.color.white));
            ((TextView)btnPromo.findViewById(R.id.txtButtonTitle)).setText(item.promoButtonText);
            btnPromo.findViewById(R.id.lytButton).setOnClickListener(onPromoButtonListener);

            // Cancel button
            TextView btnCancel = (TextView)findViewById(R.id.btnCancel);
            btnCancel.setText(item.cancelButtonText);
            btnCancel.setOnClickListener(onCancelButtonListener);
            // Cancel is made visible only when an item exists.
            btnCancel.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Runs on every destroy, so a promo click is followed by both promo_webpage_click and
        // promo_dismissed.
        AnalyticsManager.getInstance().sendEvent("migration", "promo_dismissed", "", 0L);
        super.onDestroy();
    }

    // Buttons
    public View.OnClickListener onPromoButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onPromoButtonListener()");
            // The item is read again at click time; if there is none, nothing happens and the
            // screen stays open.
            MigrationPromoItem item = MigrationPromoManager.getInstance().getItem();
            if (item != null) {
                AnalyticsManager.getInstance().sendEvent("migration", "promo_webpage_click", "", 0L);
                // Finishing before starting the browser means backing out of the browser does not
                // return to this promo.
                finish();
                Intent intent = new Intent(thisActivity, BrowserActivity.class);
                intent.putExtra("url", item.promoUrl);
                intent.putExtra("showControls", false);
                intent.putExtra("title", item.title);
                intent.putExtra("appTint", true);
                startActivity(intent);
            }
        }
    };
    public View.OnClickListener onCancelButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onCancelButtonListener()");
            // Closes the promo; onDestroy still reports it as dismissed.
            finish();
        }
    };

}
