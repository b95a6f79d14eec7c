package com.renvolia.framework.androidauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.util.Pair;
import androidx.media.MediaBrowserServiceCompat;

import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.utils.MediaSessionHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class AimAndroidAutoServiceTest {

    /**
     * Test helper: the smallest car service. The root holds one station and one show; the show's
     * episodes are "loading" until showLoaded is set.
     */
    public static class CarService extends AimAndroidAutoService<String, OnDemandItem> {
        boolean ready;
        boolean showLoaded;
        int initialiseAppCalls;

        @Override
        public boolean isAppInitialised() {
            return ready;
        }

        @Override
        protected void initialiseApp() {
            initialiseAppCalls++;
        }

        @Override
        public void preLoadQueue(ArrayList<MediaSessionCompat.QueueItem> mediaItems, String mediaID) {
            super.preLoadQueue(QueueHelper.convertToQueue(Collections.singletonList(station())), "__STATIONS__");
        }

        @Override
        protected Pair<Boolean, List<MediaBrowserCompat.MediaItem>> getChildren(String mediaID) {
            List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
            if (MediaIDHelper.MEDIA_ID_ROOT.equals(mediaID)) {
                items.add(MetaDataHelper.createPlayableItem(station(), "__STATIONS__"));
                items.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                        .setMediaId("__SHOW__").setTitle("Show").build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
            } else if ("__SHOW__".equals(mediaID)) {
                if (!showLoaded)
                    return new Pair<>(true, items);
                items.add(MetaDataHelper.createPlayableItem(
                        MetaDataHelper.createNowPlayingMediaMetaData("ep1|OD", null, 0, null, "Episode 1"), "__SHOW__"));
            }
            return new Pair<>(false, items);
        }

        private static MediaMetadataCompat station() {
            return MetaDataHelper.createNowPlayingMediaMetaData("radio1|LIVE", null, 0, null, "Radio One");
        }

        @Override
        protected void playRequestFromQueue(String mediaId, QueueHelper.QueueWrapper queue, String type) {
            handlePlayLiveRequest(mediaId);
        }

        @Override
        protected void handlePlayLiveRequest(String content) {
            // as the app does before super: the stream is set up in MainApplication
            MainApplication.getInstance().initStream(content, "", "http://127.0.0.1/hq", "http://127.0.0.1/lq", true, false);
            super.handlePlayLiveRequest(content);
        }

        @Override
        protected void search(String query, Bundle extras) {
        }

        @Override
        protected Pair<String, String> getNowPlayingText() {
            return null;
        }

        @Override
        protected Pair<String, String> getODNowPlaying() {
            return null;
        }

        @Override
        protected String getNowPlayingImage() {
            return null;
        }

        @Override
        protected String getODNowPlayingImage() {
            return null;
        }
    }

    @Test
    public void aQueueBuiltUnderACategoryFindsEachItemByItsHierarchyAwareId() {
        List<MediaSessionCompat.QueueItem> queue = QueueHelper.convertToQueue(Arrays.asList(CarService.station(),
                MetaDataHelper.createNowPlayingMediaMetaData("radio2|LIVE", null, 0, null, "Radio Two")), "__STATIONS__");
        assertEquals(1, QueueHelper.getMusicIndexOnQueue(queue, MediaIDHelper.createTrackMediaID("__STATIONS__", "radio2|LIVE")));
    }

    private MainApplication app;
    private ServiceController<CarService> controller;
    private CarService service;
    private MediaBrowserCompat browser;

    /**
     * As a head unit does: a media browser connects to the service (Android binds it and hands
     * over the binder it gives for the browser interface).
     */
    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // the framework is up, so a browse only has to wait for the app
        app.frameworkInitialised = true;
        controller = Robolectric.buildService(CarService.class).create();
        service = controller.get();
        ComponentName component = new ComponentName(app, CarService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(component,
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        browser = new MediaBrowserCompat(app, component, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(browser.isConnected());
    }

    @After
    public void tearDown() {
        browser.disconnect();
        controller.destroy();
    }

    @Test
    public void servesTheRootOnceTheAppIsUpAndPlaysAChosenStationThroughMainApplication() throws Exception {
        assertEquals(MediaIDHelper.MEDIA_ID_ROOT, browser.getRoot());
        assertEquals(MediaSessionHandler.getInstance(app).getSessionToken(), browser.getSessionToken());

        List<List<MediaBrowserCompat.MediaItem>> root = subscribe(MediaIDHelper.MEDIA_ID_ROOT);
        // the app is not up yet: the request waits and starts it
        assertTrue(root.isEmpty());
        assertEquals(1, service.initialiseAppCalls);

        service.ready = true;
        service.appInitialised();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, root.size());
        assertEquals("__STATIONS__/|radio1|LIVE", root.get(0).get(0).getDescription().getMediaId());
        assertEquals(MediaBrowserCompat.MediaItem.FLAG_BROWSABLE, root.get(0).get(1).getFlags());

        // the car plays the station it was shown; the streaming service gets started for it
        ComponentName streaming = new ComponentName(app, app.getStreamingServiceClass());
        shadowOf(app).declareComponentUnbindable(streaming);
        shadowOf(app).clearStartedServices();
        sessionCallback().onPlayFromMediaId(root.get(0).get(0).getDescription().getMediaId(), null);
        assertEquals(0, service.mCurrentIndexOnQueue);
        assertEquals(streaming, shadowOf(app).getNextStartedService().getComponent());
    }

    @Test
    public void aListStillLoadingIsSentWhenItHasLoaded() {
        service.ready = true;
        List<List<MediaBrowserCompat.MediaItem>> show = subscribe("__SHOW__");
        assertTrue(show.isEmpty());

        service.executePendingOperations();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(show.isEmpty());

        service.showLoaded = true;
        service.executePendingOperations();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, show.size());
        assertEquals("__SHOW__/|ep1|OD", show.get(0).get(0).getDescription().getMediaId());
    }

    /**
     * The callback the media session holds: a controller's command reaches it through the
     * system's session service, which Robolectric does not have, so the test hands it over.
     */
    private MediaSessionCompat.Callback sessionCallback() throws ReflectiveOperationException {
        Field session = MediaSessionHandler.class.getDeclaredField("mSession");
        session.setAccessible(true);
        Field impl = MediaSessionCompat.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        Object sessionImpl = impl.get(session.get(MediaSessionHandler.getInstance(app)));
        return (MediaSessionCompat.Callback) sessionImpl.getClass().getMethod("getCallback").invoke(sessionImpl);
    }

    private List<List<MediaBrowserCompat.MediaItem>> subscribe(String mediaId) {
        List<List<MediaBrowserCompat.MediaItem>> lists = new ArrayList<>();
        browser.subscribe(mediaId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                lists.add(children);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return lists;
    }
}
