package com.bratebex.listen.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.utils.APIManager;
import com.renvolia.framework.model.LoopbackServer;
import com.renvolia.framework.model.okhttp3.ConfigFeed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The application's start (the config's addresses, the language strings) and its premium gate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ListenMainApplication.class)
public class ListenMainApplicationTest {

    private LoopbackServer server;
    private ListenMainApplication app;

    @Before
    public void setUp() throws IOException {
        server = new LoopbackServer();
        app = (ListenMainApplication) RuntimeEnvironment.getApplication();
        app.appId = "cly";
        String base = server.url("/listen/");
        app.config = new ConfigFeed();
        app.config.parseData(new ByteArrayInputStream(("<config><text appName=\"Riverside FM\"/>"
                + "<cly apiSslUrl=\"" + base + "\" searchUrl=\"" + base + "search/\" subscriptionsUrl=\"" + base
                + "subscriptions?access_key=YOUR_ACCESS_KEY\" videoEventsUrl=\"" + base + "events\" languagesUrl=\""
                + base + "languages\" showsFeedAppId=\"clyshows\"/></config>").getBytes(StandardCharsets.UTF_8)));
        server.serve("/listen/languages", 200, "{\"languages\":[{\"code\":\"en\",\"strings\":{\"ok\":\"OK\",\"home_header\":\"Home\",\"access_suffix_tab\":\"tab\"}}]}");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void initApp() throws InterruptedException {
        CountDownLatch initialised = new CountDownLatch(1);
        app.initApp(initialised::countDown);
        for (int i = 0; i < 250 && initialised.getCount() > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(initialised.await(0, TimeUnit.SECONDS));
    }

    @Test
    public void initAppPointsTheApiAtTheConfigAndLoadsTheStrings() throws InterruptedException {
        initApp();
        String base = server.url("/listen/");

        assertEquals("cly_and", APIManager.getAppId());
        assertEquals(base + "stationlist/GB?AppCode=cly&StationType[]=radio&premium=1", APIManager.getAppStationsUrl());
        assertEquals(base + "shows?AppCode=clyshows&premium=1", APIManager.getShowsUrl());
        assertEquals(base + "premium/app/cly", APIManager.getPremiumInfoUrl());
        assertEquals(base + "subscriptions?region_code=GB&source=clyshows&type=bookmark&inflate=false", APIManager.getSubscriptionsUrl("bookmark"));
        assertEquals(base + "search/GB?entity_type=station&query=kiss&premium=0&_pp=100", APIManager.getSearchStationsUrl("kiss"));
        assertEquals(base + "events?appCode=cly&_o=upcoming&_pp=1000", APIManager.getVideoEventsUrl());
        assertEquals(base, app.settings.getString("apiSslUrl"));

        assertEquals("Home", app.getLanguageString("home_header"));
        assertEquals("OK tab", app.getLanguageString("ok", "access_suffix_tab"));
        assertEquals("", app.getLanguageString("no_such_key"));
        assertEquals("", app.getLanguageString("cancel"));
    }

    @Test
    public void userIsPremiumOnlyWithAnActivePremiumStatusFromTheServer() throws InterruptedException {
        initApp();
        app.initFeed = new InitFeed();
        RevenueCatManager.getInstance().init("key", "RIV");
        RevenueCatManager.getInstance().updateCustomerInfo();
        assertFalse(RevenueCatManager.getInstance().isSubscribed());
        assertFalse(app.isUserPremium());
        assertTrue(app.isTrialAvailable());

        server.serve("/listen/premiumStatusForUser", 200, "{\"state\":\"inactive\",\"trial_used\":true}");
        CountDownLatch loaded = new CountDownLatch(1);
        app.initFeed.startPremiumStatusFeed((o, arg) -> loaded.countDown());
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        assertFalse(app.isUserPremium());
        assertTrue(app.isUserLapsedPremium());

        server.serve("/listen/premiumStatusForUser", 200, "{\"state\":\"active\",\"payment_source\":\"store\"}");
        CountDownLatch active = new CountDownLatch(1);
        app.initFeed.startPremiumStatusFeed((o, arg) -> active.countDown());
        assertTrue(active.await(5, TimeUnit.SECONDS));
        assertTrue(app.isUserPremium());
        assertFalse(app.isUserLapsedPremium());
        assertFalse(app.isTrialAvailable());
    }
}
