/*
 * Shows a station's pages in tabs. onCreate reads the station id, a settings flag and a brand code
 * from the launching Intent, looks the station up in the app's init feed, loads its splash logo
 * and fills a ViewPager from RegionPagerAdapter. tint() then colours the header and tabs from the
 * station's colour string, so it depends on the station field set in onCreate. The back key is
 * swallowed unless the screen was opened from settings, in which case it closes without a
 * transition animation.
 */
package com.bratebex.listen.controller.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.adapter.RegionPagerAdapter;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.utils.GlideApp;
import com.google.android.material.tabs.TabLayout;
import com.renvolia.framework.utils.Log;

public class RegionActivity extends ListenOverlayActivity {

    private boolean              fromSettings      = false;
    private String               stationBrandCode  = null;
    private StationItem          station;
    private ViewPager            viewPager;
    private RegionPagerAdapter   regionPagerAdapter;

    @Override public void onCreate(Bundle savedInstanceState) {
        Log.d("onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region);
        // Stops right after the layout is set when the framework is not ready, so every field
        // below keeps its default value.
        if (app == null || !app.frameworkInitialised)
            return;
        this.setTitle(listenApp.getLanguageString("access_region_page"));
        try {
            // A failure to lock the orientation is ignored, and the screen then keeps whatever
            // orientation it already has.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        String stationId = getIntent().getStringExtra("stationId");
        fromSettings     = getIntent().getBooleanExtra("fromSettings", false);
        stationBrandCode = getIntent().getStringExtra("stationBrandCode");
        station          = listenApp.initFeed.getStation(stationId);
        ImageView regionLogo = findViewById(R.id.imgLogo);
        // Any failure while loading the logo, including a null station from the lookup, is caught
        // and leaves the image empty instead of ending onCreate.
        try {
            GlideApp.with(thisActivity).load(station.getSplashLogoUrl()).into(regionLogo);
        } catch (Exception e) {
            regionLogo.setImageBitmap(null);
        }
        ((TextView) findViewById(R.id.txtInfo)).setText(listenApp.getLanguageString("region_message"));
        regionPagerAdapter = new RegionPagerAdapter(getSupportFragmentManager(), -1, station);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(regionPagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so moving between nearby
        // tabs does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(3);
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    } // end onCreate
    @Override public void onPause() {
        super.onPause();
    } // end onPause
    @Override public void onResume() {
        super.onResume();
    } // end onResume
    @Override public void onStart() {
        super.onStart();
    } // end onStart
    @Override public void onDestroy() {
        Log.d("onDestroy()");
        super.onDestroy();
    } // end onDestroy
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back press, so the user cannot leave this screen with
            // back unless it was opened from settings.
            if (!fromSettings) {
                return true;
            } else {
                // The root is hidden before finish() and the exit animation is set to none, so the
                // screen disappears at once; the key event is still passed on to super afterwards.
                findViewById(R.id.root).setVisibility(View.GONE);
                finish();
                overridePendingTransition(0, 0);
            }
        }
        return super.onKeyDown(keyCode, event);
    } // end onKeyDown
    /**
     * Parses the station colour three times with Color.parseColor, which throws
     * IllegalArgumentException for a string it cannot read; unselected tab text is a fixed dark
     * grey and the selected tab uses the station colour.
     */
    @Override protected void tint() {
        super.tint();
        ((FrameLayout) findViewById(R.id.lytHeader)).setBackgroundColor(Color.parseColor(station.getColor()));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(station.getColor()));
        tabLayout.setTabTextColors(Color.parseColor("#3B3B3B"), Color.parseColor(station.getColor()));
    } // end tint

    /**
     * Left empty, so this screen shows no now-playing updates.
     */
    @Override
    public void updateNowPlaying() {
    }
} // end RegionActivity class
