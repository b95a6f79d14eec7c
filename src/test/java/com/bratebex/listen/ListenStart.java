package com.bratebex.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.video.VideoManager;
import com.bratebex.listen.utils.APIManager;
import com.cyrolio.clyde1.BauerIntroActivity;
import com.cyrolio.clyde1.R;
import com.renvolia.framework.controller.MainApplication;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/**
 * The app's start as the intro runs it (framework with the server's config, app, init feed, then
 * blocks, shows and video events), then the main screen with the given intent.
 */
public final class ListenStart {

    private ListenStart() {}

    public static ActivityController<MainActivity> main(StandInServer server, Intent intent) {
        ListenMainApplication app = ListenMainApplication.getInstance();
        app.appId = "cly";
        app.setIntroActivityClass(BauerIntroActivity.class);
        app.setConfigLocation(server.url() + "/listen/config", R.raw.bauer_cly_android_config_8_0);
        MainApplication.InitStatus[] status = new MainApplication.InitStatus[1];
        app.initFramework((s, data) -> status[0] = s);
        await(() -> status[0] != null);
        assertEquals(MainApplication.InitStatus.STATUS_INITIALISED, status[0]);
        boolean[] done = new boolean[1];
        app.initApp(() -> done[0] = true);
        await(() -> done[0]);
        CountDownLatch feeds = new CountDownLatch(VideoManager.getInstance().isEnabled() ? 4 : 3);
        app.startInitFeed((o, data) -> {
            app.initFeed.deleteObservers();
            app.startAppBlocksFeed((o2, d2) -> feeds.countDown());
            app.startAppShowsFeed((o2, d2) -> feeds.countDown());
            app.startAppStationsNowPlayingFeed();
            if (VideoManager.getInstance().isEnabled()) {
                VideoManager.getInstance().addObserver((o2, d2) -> feeds.countDown());
                VideoManager.getInstance().startVideoEventsFeed();
            }
            feeds.countDown();
        });
        await(() -> feeds.getCount() == 0);
        app.blocksFeed.deleteObservers();
        app.showsFeed.deleteObservers();
        VideoManager.getInstance().deleteObservers();
        app.setAppInitialised(true);
        StationManager.getInstance().setCurrentStation(app.initFeed.getStation(app.globalConfigFeed.getValue(APIManager.getBaseAppId(), "deepLinkDefaultStation")));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent.setClass(app, MainActivity.class)).setup();
        idle(500);
        return main;
    }

    /** Runs the main looper until the condition holds (at most ten seconds). */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
