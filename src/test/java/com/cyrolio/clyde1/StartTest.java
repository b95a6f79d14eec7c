package com.cyrolio.clyde1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.activity.NoDataActivity;
import com.bratebex.listen.controller.activity.NoInternetActivity;
import com.renvolia.framework.model.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/**
 * The app's start: the launcher through the intro to the screen its routing picks.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theLauncherReachesTheMainScreenWithTheServersStations() throws Exception {
        Start.cacheConfig(server.url());
        Activity screen = Start.launch();
        assertEquals(MainActivity.class, screen.getClass());
        assertTrue(Start.visibleText(screen), Start.visibleText(screen).contains("Riverside FM"));

        screen.findViewById(com.bratebex.listen.R.id.lytMenuStations).performClick();
        Start.settle();
        String stations = Start.visibleText(screen);
        assertTrue(stations, stations.contains("Riverside FM") && stations.contains("Riverside Gold"));
    }

    @Test
    public void theRunningAppsIntroStartsTheMainScreenOnceAndAgainWhenComeBackTo() throws Exception {
        Start.cacheConfig(server.url());
        Start.launch();
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<BauerIntroActivity> intro = Robolectric.buildActivity(BauerIntroActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        assertEquals(MainActivity.class.getName(), shadowOf(intro.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(intro.get()).peekNextStartedActivity());
        intro.pause().stop().restart();
        assertEquals(MainActivity.class.getName(), shadowOf(intro.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyBlocksHighlightedShowsAndEventsStillReachTheMainScreen() throws Exception {
        server.handle("/empty/", exchange -> StandInServer.respond(exchange, 200, "application/json", ""));
        String listen = server.url() + "/listen/", empty = server.url() + "/empty/";
        Start.cacheConfig(server.url(), listen + "blocks/cly", empty + "blocks", listen + "highlighted", empty + "highlighted", listen + "events", empty + "events");
        assertEquals(MainActivity.class, Start.launch().getClass());
    }

    @Test
    public void offlineTheLauncherGoesToTheNoInternetScreen() throws Exception {
        Start.cacheConfig(server.url());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(NoInternetActivity.class, Start.launch().getClass());
    }

    @Test
    public void aServerWithNoDataForTheAppGoesToTheNoDataScreen() throws Exception {
        try (LoopbackServer empty = new LoopbackServer()) {
            Start.cacheConfig(empty.url(""));
            assertEquals(NoDataActivity.class, Start.launch().getClass());
        }
    }
}
