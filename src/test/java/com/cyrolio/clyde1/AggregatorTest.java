package com.cyrolio.clyde1;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.activity.MainAggregatorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import server.StandInServer;

/**
 * The aggregator variant (the config's "aggregator" flag on) from the launcher's start and a
 * user's taps, against the stand-in server's aggregator feeds (stations with their brands, the
 * region's shows).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AggregatorTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        Start.cacheConfig(server.url(), "migrationForce=\"false\"", "migrationForce=\"false\" aggregator=\"true\"");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theHomeShowsTheRegionsItemsTheStationsTabEveryBrandAndABrandItsOwnStationsAndShows() throws Exception {
        Activity main = Start.launch();
        assertTrue(main instanceof MainAggregatorActivity);
        String home = MainScreensTest.homeText(main);
        assertTrue(home, home.contains("Podcasts") && home.contains("Featured stations") && home.contains("River Talk") && home.contains("A new season is out"));
        main.findViewById(R.id.lytMenuStations).performClick();
        Start.settle();
        String stations = Start.visibleText(main);
        assertTrue(stations, stations.contains("Harbour Hits") && stations.contains("Riverside Gold"));
        // a brand's link opens its page with its stations only,
        Activity brand = DeepLinkTest.open("listen://brand/RIV");
        Start.settle();
        String shown = Start.visibleText(brand);
        assertTrue(shown, shown.contains("Go Premium with Riverside") && shown.contains("Riverside Gold") && !shown.contains("Harbour Hits"));
        // and its shows button its shows only
        RecyclerView list = brand.findViewById(R.id.recItems);
        java.util.ArrayList<View> button = new java.util.ArrayList<>();
        for (int i = 0; button.isEmpty() && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Start.settle();
            list.findViewsWithText(button, "Riverside Shows", View.FIND_VIEWS_WITH_TEXT);
        }
        ((View) button.get(0).getParent()).performClick();
        Start.settle();
        shown = Start.visibleText(brand);
        assertTrue(shown, shown.contains("Two friends talk about the week.") && !shown.contains("Harbour Drive"));
        // its page view names the brand
        assertTrue(ShadowLog.getLogsForTag("AnalyticsManager").stream().anyMatch(log -> log.msg.endsWith(", /brand/RIV/shows/)")));
    }
}
