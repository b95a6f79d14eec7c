/*
 * Shows an overlay menu for the on-demand item currently selected in the application. It holds the
 * show's image, the title, the item info and buttons to subscribe, open car mode, open the sleep
 * timer and share. onCreate reads listenApp.currentOnDemand, looks up its show in showsFeed by
 * type id and show type, and keeps both in fields that the button handlers read. Subscription
 * state comes from the SubscriptionsManager singleton, and the label, content description and icon
 * are always rewritten together. Every exit hides the root view, finishes with no transition
 * animation and, for car mode and the sleep timer, then starts the next activity.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratebex.listen.R;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bratebex.listen.utils.AnalyticsManager;
import com.bratebex.listen.utils.GlideApp;
import com.bratebex.listen.view.GlideCircleTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvolia.framework.utils.Log;

public class OnDemandMoreActivity extends ListenOverlayActivity {

    private AudibleOnDemandItem audibleOnDemandItem;
    private ShowItem show;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_od_more);
        // When this returns, the layout is shown unbound and the audibleOnDemandItem and show
        // fields stay null.
        if (app == null || !app.frameworkInitialised) return;

        // Set the activity title
        setTitle(listenApp.getLanguageString("access_more_on_demand_page"));

        try {
            // Any exception from the orientation request is ignored, and the screen keeps building
            // in its current orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            // do nothing
        }

        // The cast requires the application's current on-demand item to be an AudibleOnDemandItem.
        audibleOnDemandItem = (AudibleOnDemandItem) listenApp.currentOnDemand;
        // The show is found by the item's typeId together with its show type. It supplies the
        // image, the title, the subscription target and the share text fallback.
        show = listenApp.showsFeed.getShowItem(audibleOnDemandItem.typeId, audibleOnDemandItem.getShowType());

        ImageView imgHighlightedImage = findViewById(R.id.imgLogo);
        try {
            // Glide loads the highlighted image circle-cropped with a cross-fade. Any exception
            // while building the request, including one from reading show, clears the image
            // instead.
            GlideApp.with(thisActivity)
                    .load(show.getHighlightedImageUrl())
                    .transform(new GlideCircleTransformation())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imgHighlightedImage);
        } catch (Exception e) {
            imgHighlightedImage.setImageBitmap(null);
        }

        TextView title = findViewById(R.id.txtTitle);
        title.setText(show.title);
        TextView info = findViewById(R.id.txtInfo);
        info.setText(audibleOnDemandItem.getInfo());

        TextView txtSubscribe = findViewById(R.id.txtSubscription);
        final ImageView imgSubscribe = findViewById(R.id.imgSubscription);
        // The button first shows the present state: "more_subscribed" with the added_list icon if
        // subscribed, otherwise "more_subscribe" with add_list.
        if (SubscriptionsManager.getInstance().hasSubscription(show)) {
            txtSubscribe.setText(listenApp.getLanguageString("more_subscribed"));
            // Every content description here uses the two-argument getLanguageString, passing the
            // label key together with access_suffix_button.
            txtSubscribe.setContentDescription(listenApp.getLanguageString("more_subscribed", "access_suffix_button"));
            imgSubscribe.setImageResource(R.drawable.added_list);
        } else {
            txtSubscribe.setText(listenApp.getLanguageString("more_subscribe"));
            txtSubscribe.setContentDescription(listenApp.getLanguageString("more_subscribe", "access_suffix_button"));
            imgSubscribe.setImageResource(R.drawable.add_list);
        }

        TextView txtCarMode = findViewById(R.id.txtCarMode);
        txtCarMode.setText(listenApp.getLanguageString("more_car_mode"));
        txtCarMode.setContentDescription(listenApp.getLanguageString("more_car_mode", "access_suffix_button"));

        TextView txtSleepTimer = findViewById(R.id.txtSleepTimer);
        txtSleepTimer.setText(listenApp.getLanguageString("more_sleep_timer"));
        txtSleepTimer.setContentDescription(listenApp.getLanguageString("more_sleep_timer", "access_suffix_button"));

        TextView txtShare = findViewById(R.id.txtShare);
        txtShare.setText(listenApp.getLanguageString("more_share"));
        txtShare.setContentDescription(listenApp.getLanguageString("more_share", "access_suffix_button"));

        ImageView imgClose = findViewById(R.id.btnClose);
        imgClose.setContentDescription(listenApp.getLanguageString("access_misc_close_button"));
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        Log.d("onDestroy()");

        super.onDestroy();
    }

    /**
     * The override is empty, so now-playing updates leave this overlay unchanged.
     */
    @Override
    public void updateNowPlaying() {
    }

    /* -- Overridden callback method -- */
    @Override
    public boolean onKeyDown(final int key, final KeyEvent event) {
        switch (key) {
            case KeyEvent.KEYCODE_BACK:
                // The root is hidden before finish(), and the transition is zeroed, so the overlay
                // vanishes at once. The key is still passed to super afterwards.
                findViewById(R.id.root).setVisibility(View.GONE);
                finish();
                overridePendingTransition(0, 0);
                break;
        }

        return super.onKeyDown(key, event);
    }

    public void onCloseButtonListener(View view) {
        findViewById(R.id.root).setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 0);
    }

    public void onSubscriptionButtonListener(View view) {
        // A logged-in user toggles the subscription at once. Anyone else is sent to LoginActivity
        // for a result, and this tap leaves the subscription unchanged.
        if (listenApp.isUserLoggedIn()) {
            final TextView txtSubscribe = findViewById(R.id.txtSubscription);
            final ImageView imgSubscribe = findViewById(R.id.imgSubscription);
            // The manager's current state decides the direction, so repeated taps alternate
            // between remove and add, and the UI is rewritten to match each time.
            if (SubscriptionsManager.getInstance().hasSubscription(show)) {
                SubscriptionsManager.getInstance().removeSubscription(show);
                txtSubscribe.setText(listenApp.getLanguageString("more_subscribe"));
                txtSubscribe.setContentDescription(listenApp.getLanguageString("more_subscribe", "access_suffix_button"));
                imgSubscribe.setImageResource(R.drawable.add_list);
            } else {
                SubscriptionsManager.getInstance().addSubscription(show);
                txtSubscribe.setText(listenApp.getLanguageString("more_subscribed"));
                txtSubscribe.setContentDescription(listenApp.getLanguageString("more_subscribed", "access_suffix_button"));
                imgSubscribe.setImageResource(R.drawable.added_list);
            }
        } else {
            Intent intent = new Intent(thisActivity, LoginActivity.class);
            intent.putExtra("fromSettings", true);
            // The result comes back under MainActivity.LOGIN_ACTIVITY_ID, with fromSettings set to
            // true.
            startActivityForResult(intent, MainActivity.LOGIN_ACTIVITY_ID);
        }
    }

    public void onCarModeButtonListener(View view) {
        // The analytics event is sent before the overlay closes.
        AnalyticsManager.getInstance().sendEvent("drawer", "car mode", null, 0);

        findViewById(R.id.root).setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 0);

        // The car mode screen is started after finish(); finish() only schedules the end, so
        // thisActivity can still launch it.
        Intent intent = new Intent(thisActivity, CarModeActivity.class);
        startActivity(intent);
    }

    public void onSleepTimerButtonListener(View view) {
        AnalyticsManager.getInstance().sendEvent("drawer", "sleep timer", null, 0);

        findViewById(R.id.root).setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 0);

        // The sleep timer screen is launched the same way as car mode, after the overlay has been
        // told to finish.
        Intent intent = new Intent(OnDemandMoreActivity.this, SleepActivity.class);
        startActivity(intent);
    }

    public void onShareButtonListener(View view) {
        // The subject template has #APP# replaced with the app_name resource.
        String subject = listenApp.getLanguageString("share_subject").replace("#APP#", getString(R.string.app_name));
        String body;
        // The item id is sent as the event's third argument.
        AnalyticsManager.getInstance().sendEvent("drawer", "share", audibleOnDemandItem.id, 0);

        // Based on on-demand item type.
        if (audibleOnDemandItem.type.equals("podcast_episode")) {
            // A podcast_episode fills only #TITLE#, and a boxset_episode also fills #BOX_SET# from
            // the item's show. Any other type uses the handle template when handle is set, and the
            // no-handle template otherwise.
            body = listenApp.getLanguageString("share_podcast_episode").replace("#TITLE#", audibleOnDemandItem.getTitle());
        } else if (audibleOnDemandItem.type.equals("boxset_episode")) {
            body = listenApp.getLanguageString("share_box_set_episode").replace("#TITLE#", audibleOnDemandItem.getTitle()).replace("#BOX_SET#", audibleOnDemandItem.getShow());
        } else {
            if (audibleOnDemandItem.handle != null) {
                body = listenApp.getLanguageString("share_listen_again_show").replace("#HANDLE#", audibleOnDemandItem.getHandle());
            } else {
                body = listenApp.getLanguageString("share_listen_again_show_no_handle");
            }
        }
        if (audibleOnDemandItem.show != null) {
            Log.d("SHA show1: " + (audibleOnDemandItem.show != null ? audibleOnDemandItem.show : ""));
            // #SHOW# is filled from the item's own show name when set, otherwise from the
            // looked-up show title, or with an empty string. Example: a podcast_episode titled "Ep
            // 1" with show "Morning" gets #TITLE# → "Ep 1" and #SHOW# → "Morning".
            body = body.replace("#SHOW#", (audibleOnDemandItem.show != null ? audibleOnDemandItem.show : ""));
        } else {
            Log.d("SHA show2: " + (show.title != null ? show.title : ""));
            body = body.replace("#SHOW#", (show.title != null ? show.title : ""));
        }
        // The smart link fills #SHUTTLE_LINK# in whichever template was chosen, and is also passed
        // to share as its last argument.
        body = body.replace("#SHUTTLE_LINK#", audibleOnDemandItem.getSmartLink());
        String chooser = audibleOnDemandItem.getSmartLink();

        listenApp.share(this, subject, body, chooser);

        // Sharing closes the overlay with the same three steps as the other exits.
        findViewById(R.id.root).setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void tint() {
        // Delegates unchanged to the parent's tint.
        super.tint();
    }

}
