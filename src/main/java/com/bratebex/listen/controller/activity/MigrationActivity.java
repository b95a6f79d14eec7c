/*
 * Shows the prompt described by MigrationManager's current item: title, description, target app
 * icon, name and publisher, and a store button that opens the migration URL. A skip button appears
 * only when the manager allows skipping; using it marks the manager as skipping and returns
 * RESULT_OK to the caller. The back key is consumed, so the prompt can be left only through these
 * buttons. The clear-stack receiver is registered in onCreate when the framework is initialised
 * and unregistered in onDestroy.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bratebex.listen.R;
import com.bratebex.listen.model.migration.MigrationItem;
import com.bratebex.listen.model.migration.MigrationManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.GlideApp;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class MigrationActivity extends ListenActivity {

    private static final String TAG = MigrationActivity.class.getSimpleName();

    // UI
    private CardView btnMigrate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // Set layout
        setContentView(R.layout.activity_migration);

        // app
        if (app != null && app.frameworkInitialised) {

            // Theme
            findViewById(R.id.root).setBackgroundColor(listenApp.getAppBackgroundColor());

            // Title
            setTitle(listenApp.getLanguageString("access_migration_page"));

            // Page view
            AnalyticsManager.getInstance().sendPageView("/migration/");

            // Buttons
            btnMigrate = (CardView) findViewById(R.id.btnMigrate);
            // The button text first gets the semi app color; when a migration item exists it is
            // recoloured with the full app color below.
            btnMigrate.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_enabled));
            ((TextView) findViewById(R.id.txtButtonTitle)).setTextColor(listenApp.getAppSemiColor());

            // Logo
            ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
            try {
                GlideApp.with(thisActivity).load(listenApp.getSplashLogoUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(imgLogo);
            }
            catch (Exception ex) {
                imgLogo.setImageBitmap(null);
            }

            // MigrationItem
            MigrationItem migrationItem = MigrationManager.getInstance().getMigrationItem();
            // Without an item the texts keep their layout defaults, and neither the store nor the
            // skip button gets a listener or a visibility change.
            if (migrationItem != null) {
                ((TextView) findViewById(R.id.txtTitle)).setText(migrationItem.title);
                ((TextView) findViewById(R.id.txtDescription)).setText(migrationItem.description);
                findViewById(R.id.lytButton).setContentDescription(migrationItem.playStoreButtonText);
                ((TextView) findViewById(R.id.txtHeadingTitle)).setText(null);
                TextView txtDownloadLink = (TextView) findViewById(R.id.txtButtonTitle);
                txtDownloadLink.setText(migrationItem.playStoreButtonText);
                txtDownloadLink.setTextColor(listenApp.getAppColor());
                ImageView imgAppIcon = (ImageView) findViewById(R.id.imgAppIcon);
                try {
                    GlideApp.with(thisActivity).load(migrationItem.appIconUrl).transition(DrawableTransitionOptions.withCrossFade()).into(imgAppIcon);
                } catch (Exception ignore) {
                    imgLogo.setImageBitmap(null);
                }
                ((TextView) findViewById(R.id.txtAppName)).setText(migrationItem.appName);
                ((TextView) findViewById(R.id.txtAppPublisher)).setText(migrationItem.appPublisher);
                findViewById(R.id.lytButton).setOnClickListener(onMigrateButtonListener);
                Button btnSkip = (Button) findViewById(R.id.btnSkip);
                // Visibility follows canSkip at creation; onSkipButtonListener checks canSkip
                // again when pressed.
                if (MigrationManager.getInstance().canSkip()) {
                    btnSkip.setText(listenApp.getLanguageString("login_skip_button"));
                    btnSkip.setVisibility(View.VISIBLE);
                }
                else {
                    btnSkip.setVisibility(View.GONE);
                }
            }

            // Receiver
            Log.d(TAG, "registerReceiver()");
            final IntentFilter theFilter = new IntentFilter();
            theFilter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
            // Not exported, so only broadcasts from this app reach clearActivityStackReceiver.
            registerReceiver(clearActivityStackReceiver, theFilter, RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        onActionBarInit();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Unregistering throws if onCreate never registered the receiver; the exception is ignored
        // so destruction completes.
        try {
            unregisterReceiver(clearActivityStackReceiver);
        }
        catch (Exception ignore) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu selection is reported as handled, with no action taken.
        switch (item.getItemId()) {

        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed; all other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Overridden
            return true;
        }
        else {

            // Call super
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onSkipButtonListener(View view) {
        Log.d(TAG, "onSkipButtonListener()");
        // Acts only if skipping is still allowed: logs the skip, marks the manager as skipping and
        // finishes with RESULT_OK for an activity that started this one for a result.
        if (MigrationManager.getInstance().canSkip()) {
            AnalyticsManager.getInstance().sendEvent("migration", "migration_skip_prompt", "", 0L);
            MigrationManager.getInstance().setSkipping(true);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void tint() {
        // Overridden with only a log line, so no tinting is applied on this screen.
        Log.d(TAG, "tint()");
    }

    /* Buttons */
    private View.OnClickListener onMigrateButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onContinueButtonListener()");
            // The event label records whether the prompt was skippable at the moment of the click.
            AnalyticsManager.getInstance().sendEvent("migration", "migration_store_click", MigrationManager.getInstance().canSkip() ? "migration_skip" : "migration_on", 0L);
            // Opens the manager's migration URL in whichever app handles ACTION_VIEW for it; this
            // activity stays open behind it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MigrationManager.getInstance().getMigrationUrl()));
            startActivity(intent);
        }
    };
}
