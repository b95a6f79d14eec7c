package com.cyrolio.clyde1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * The app's links (the listen scheme the launcher takes): each host opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        Start.freshProcess();
        server = new StandInServer(0).start();
        // the premium prompt of every third start left out: the test starts the app once a link
        Start.cacheConfig(server.url(), "premiumPromptFirstDisplay=\"3\"", "premiumPromptFirstDisplay=\"99\"");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The link as a phone hands it on: a view intent to the launcher. */
    static Intent link(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), BauerIntroActivity.class);
    }

    /** Opens the link in the running app and follows the intro to the next screen. */
    static Activity open(String link) throws Exception {
        Activity intro = Robolectric.buildActivity(BauerIntroActivity.class, link(link)).setup().get();
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(intro).getNextStartedActivity();
            if (next != null) {
                Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                for (int j = 0; j < 25; j++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    Thread.sleep(20);
                }
                return screen;
            }
            Thread.sleep(20);
        }
        return intro;
    }

    /** The fragment on top of the main screen, the toolbar's title and the screens started from it. */
    private static String shown(Activity screen) {
        Fragment top = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(com.bratebex.listen.R.id.lytContentFrame);
        StringBuilder shown = new StringBuilder(top == null ? "" : top.getClass().getSimpleName());
        shown.append(' ').append(((TextView) screen.findViewById(com.bratebex.listen.R.id.txtToolbar)).getText());
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null) shown.append(' ').append(started.getComponent().getClassName().replaceAll(".*\\.", ""));
        }
        return shown.toString();
    }

    @Test
    public void eachHostOpensItsScreen() throws Exception {
        String page = Uri.encode(server.url() + "/listen/pages/support");
        String[][] cases = {{"home", "HomeFragment"}, {"shows", "ShowsFragment"}, {"queue", "MyListFragment"},
                {"mylist", "MyListFragment"}, {"settings", "SettingsFragment"}, {"listenagain/12", "AudiblesFragment"},
                {"boxset/31", "AudiblesFragment"}, {"podcast/21", "AudiblesFragment"}, {"radio/rsf", "StationsFragment"},
                {"web?url=" + page, "BrowserFragment"}, {"login?url=" + page, "LoginActivity"},
                {"brand/RIV", "HomeFragment"}, {"premium", "PremiumActivity"}, {"event/501", "VideoEventActivity"}, {"event/501/play", "VideoPlayerActivity"},
                {"alexa-flow", "LoginActivity"}, {"rsf", "HomeFragment"}};
        for (String[] c : cases) {
            Activity screen = open("listen://" + c[0]);
            // a screen the link opens later (the premium offer, two seconds on) is waited for, not left to the next link
            String shown = shown(screen);
            for (int i = 0; i < 150 && !shown.contains(c[1]); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                shown += shown(screen);
            }
            assertTrue(c[0] + ": " + shown, shown.contains(c[1]));
        }
    }

    @Test
    public void aLinkFromTheLauncherOpensItsScreenAtTheStart() throws Exception {
        // the show's page with its title
        String shown = shown(Start.launchScreen(link("listen://podcast/21")).get());
        assertTrue(shown, shown.startsWith("AudiblesFragment River Talk"));
        // at a later start, the station's link the Stations tab
        shown = shown(Start.launchScreen(link("listen://radio/rsf")).get());
        assertTrue(shown, shown.startsWith("StationsFragment"));
    }
}
