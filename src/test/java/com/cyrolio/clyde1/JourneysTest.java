package com.cyrolio.clyde1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.ad.core.AdSDK;
import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.BrowserActivity;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.LoginSkipActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.activity.MigrationActivity;
import com.bratebex.listen.controller.activity.VideoEventActivity;
import com.bratebex.listen.controller.activity.VideoPlayerActivity;
import com.bratebex.listen.controller.activity.VideoPromoActivity;
import com.bratebex.listen.controller.fragment.BrowserFragment;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.welredor.WelredorManager;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvolia.framework.model.Settings;
import com.renvolia.framework.model.okhttp3.ConfigFeed;
import com.renvolia.framework.player.Await;
import com.sourcepoint.cmplibrary.SpConsentLib;

import app.store.FrameworkStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.StandInServer;

/**
 * Sign-in skips, the home page's live event, a config forcing migration and page views, from the
 * launcher by a user's taps against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class JourneysTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        Start.cacheConfig(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aStationNeedingSignInAsksAtTheStartUntilTheSkipsRunOut() throws Exception {
        // an earlier session played the box-set station that needs sign-in and skipped twice of three
        Settings settings = ListenMainApplication.getInstance().settings;
        settings.set("lastPlayedStationId", "rss");
        settings.set(LoginSkipActivity.USED_SKIPS_TAG, 2);
        settings.save();
        Activity ask = Start.launch();
        assertEquals(LoginSkipActivity.class, ask.getClass());
        String text = Start.visibleText(ask);
        assertTrue(text, text.contains("1 skips remaining") && text.contains("Why sign in?"));
        // the offer's image and the station's logo from the server
        assertNotNull(((ImageView) ask.findViewById(R.id.imgBackground)).getDrawable());
        assertNotNull(((ImageView) ask.findViewById(R.id.imgLogo)).getDrawable());
        // "Why sign in?" opens the server's page
        ask.findViewById(R.id.btnWhy).performClick();
        Activity why = Robolectric.buildActivity(BrowserActivity.class, shadowOf(ask).getNextStartedActivity()).setup().get();
        String page = server.url() + "/listen/pages/why-sign-in";
        assertEquals(page, shadowOf((WebView) why.findViewById(R.id.webPage)).getLastLoadedUrl());
        assertTrue(read(new URL(page)).contains("<h1>Why sign in?</h1>"));
        ask.findViewById(R.id.btnSkip).findViewById(R.id.lytButton).performClick();
        Intent main = shadowOf(ask).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("skippedSession", false));
        assertEquals(3, settings.getInt(LoginSkipActivity.USED_SKIPS_TAG));

        // the next start offers only sign-in
        ask = Start.launch();
        assertEquals(View.GONE, ask.findViewById(R.id.btnSkip).getVisibility());
        ask.findViewById(R.id.btnLogin).findViewById(R.id.lytButton).performClick();
        assertEquals(LoginActivity.class.getName(), started(ask));
    }

    static View tagged(View view, Class<?> type) {
        if (type.isInstance(view.getTag()) && view.hasOnClickListeners()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tagged(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theHomePagesLiveEventOpensItsPageWhosePlayPlaysItsStreamThenShowsItsPromo() throws Exception {
        Activity main = Start.launch();
        RecyclerView items = main.findViewById(R.id.recItems);
        View watch = null;
        for (int i = 0; watch == null && i < items.getAdapter().getItemCount(); i++) {
            items.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            watch = tagged(main.getWindow().getDecorView(), VideoEventItem.class);
        }
        watch.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity event = Robolectric.buildActivity(VideoEventActivity.class, next).setup().get();
        String text = Start.visibleText(event);
        assertTrue(text, text.contains("Riverside Summer Session") && text.contains("Live from the riverbank stage.") && text.contains("Watch live"));

        PlaybackTest.mp3Decoder();
        event.findViewById(R.id.lytButton).performClick();
        Intent play = shadowOf(event).getNextStartedActivityForResult().intent;
        Activity video = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        Field field = VideoPlayerActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        ExoPlayer player = (ExoPlayer) field.get(video);
        assertEquals(server.url() + "/listen/video/501.m3u8", player.getCurrentMediaItem().localConfiguration.uri.toString());
        Await.until(player::isPlaying);
        // leaving the live stream offers the event's promo, whose button opens the event's link
        video.findViewById(R.id.btnClose).performClick();
        shadowOf(event).receiveResult(play, shadowOf(video).getResultCode(), null);
        Activity promo = Robolectric.buildActivity(VideoPromoActivity.class, shadowOf(event).getNextStartedActivity()).setup().get();
        text = Start.visibleText(promo);
        assertTrue(text, text.contains("Thanks for watching") && text.contains("Riverside Summer Session"));
        promo.findViewById(R.id.lytButton).performClick();
        assertEquals(server.url() + "/listen/pages/summer-session", shadowOf(promo).getNextStartedActivity().getDataString());
    }

    @Test
    public void aLiveEventNeedingSignInAsksToSignInToWatch() throws Exception {
        Activity main = Start.launchScreen(DeepLinkTest.link("listen://event/504/play")).get();
        Activity event = Robolectric.buildActivity(VideoEventActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(Start.visibleText(event), Start.visibleText(event).contains("Sign in to watch live"));
        event.findViewById(R.id.lytButton).performClick();
        assertEquals(LoginActivity.class.getName(), started(event));
    }

    @Test
    public void aConfigForcingMigrationStartsOnTheMigrationScreen() throws Exception {
        Start.cacheConfig(server.url(), "migrationForce=\"false\"", "migrationForce=\"true\"",
                "</config>", "<migration title=\"We are moving\" playStoreUrl=\"market://details?id=example.radio\" playStoreButtonText=\"Get the new app\" /></config>");
        Activity screen = Start.launch();
        assertEquals(MigrationActivity.class, screen.getClass());
        String text = Start.visibleText(screen);
        assertTrue(text, text.contains("We are moving") && text.contains("Get the new app"));
        // forced: no skipping
        assertEquals(View.GONE, screen.findViewById(R.id.btnSkip).getVisibility());
        screen.findViewById(R.id.lytButton).performClick();
        assertEquals("market://details?id=example.radio", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void aConfigsMigrationPromoShowsAtTheStartToAConsentingUserInItsSegment() throws Exception {
        // a later start, sign-in off; segment 9999 is every user the audience SDK profiles once the user consents and it registers
        Start.cacheConfig(server.url(), "migrationForce=\"false\"", "migrationForce=\"false\" loginDisabled=\"true\"", "</config>", "<migrationPromo title=\"Try our new app\" promoUrl=\"" + server.url()
                + "/listen/pages/support\" promoButtonText=\"Take a look\" cancelButtonText=\"Later\"><segmentOn>9999</segmentOn></migrationPromo></config>");
        Application app = (Application) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.settings.set("firstRun", true);
        app.settings.save();
        SpConsentLib.acceptNextMessage("CPtestconsentAAAA");
        FragmentActivity main = (FragmentActivity) Start.launch();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MigrationPromoDialog") == null);
        Await.until(() -> new FrameworkStore(app).hasTcfConsent(app));

        app.frameworkInitialised = false; // a new process (the first start plays on)
        main = (FragmentActivity) Start.launch();
        DialogFragment promo = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MigrationPromoDialog");
        assertEquals("Try our new app", ((TextView) promo.getView().findViewById(R.id.txtTitle)).getText().toString());
        promo.getView().findViewById(R.id.lytButton).performClick();
        Start.settle();
        assertTrue(promo.getDialog() == null);
        assertEquals(server.url() + "/listen/pages/support", BrowserFragment.getCurrentWebsiteURL());
    }

    /** A consenting user: the location SDK's registration schedules its daily and processing work with WorkManager. */
    @Test
    public void aConsentingUsersLocationSdkSchedulesItsWork() throws Exception {
        Start.cacheConfig(server.url(), "sourcepointEnabled=\"false\"", "sourcepointEnabled=\"true\" loginDisabled=\"true\"");
        SpConsentLib.acceptNextMessage("CPtestconsentAAAA");
        Start.launch();
        WorkManager work = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        Await.until(() -> scheduled(work, "norrilor_lifecycle_work") && scheduled(work, "norrilor_processing_work"));
    }

    private static boolean scheduled(WorkManager work, String name) {
        try {
            return !work.getWorkInfosForUniqueWork(name).get().isEmpty();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The ad SDK hears the process's lifecycle: in the foreground while the main screen shows, in the background once it stops. */
    @Test
    public void theAdSdkHearsTheAppGoToTheForegroundAndTheBackground() throws Exception {
        ActivityController<? extends Activity> main = Start.launchScreen();
        assertTrue(AdSDK.INSTANCE.isInForeground());
        main.pause().stop();
        Start.settle();
        assertFalse(AdSDK.INSTANCE.isInForeground());
    }

    @Test
    public void aPageViewReachesFirebaseAndTheAudienceServer() throws Exception {
        Activity main = Start.launch();
        Field screen = FirebaseAnalytics.class.getDeclaredField("currentScreen");
        screen.setAccessible(true);
        assertEquals("/home/", screen.get(FirebaseAnalytics.getInstance(main)));
        main.findViewById(R.id.lytMenuStations).performClick();
        assertEquals("/stations/", screen.get(FirebaseAnalytics.getInstance(main)));

        ConfigFeed config = ListenMainApplication.getInstance().globalConfigFeed;
        URL user = new URL(server.url() + "/welredor/workspaces/" + config.getValue("welredor", "workspaceId") + "/users/"
                + WelredorManager.getInstance().getWelredor().currentUserId() + "?k=" + config.getValue("welredor", "workspaceApiKey"));
        Await.until(() -> read(user).contains("\"title\":\"/stations/\""));
    }

    private static String read(URL url) {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
