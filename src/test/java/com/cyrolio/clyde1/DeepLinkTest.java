package com.cyrolio.clyde1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renvolia.framework.utils.Utils;

import java.io.File;
import java.nio.file.Files;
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
        // the consent step on (its stand-in answers at once): its ready call hands the link on
        File config = new File(RuntimeEnvironment.getApplication().getCacheDir(), "feed_" + Utils.Md5(Application.CONFIG_URL));
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("sourcepointEnabled=\"false\"", "sourcepointEnabled=\"true\""));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the link as a phone does (a view intent to the launcher) and follows the intro to the next screen. */
    static Activity open(String link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), BauerIntroActivity.class);
        Activity intro = Robolectric.buildActivity(BauerIntroActivity.class, intent).setup().get();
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

    /** The fragment on top of the main screen and the screens started from it. */
    private static String shown(Activity screen) {
        Fragment top = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(com.bratebex.listen.R.id.lytContentFrame);
        StringBuilder shown = new StringBuilder(top == null ? "" : top.getClass().getSimpleName());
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
                {"brand/RIV", "HomeFragment"}, {"premium", "HomeFragment"}, {"event/501", "VideoEventActivity"},
                {"alexa-flow", "LoginActivity"}, {"rsf", "HomeFragment"}};
        for (String[] c : cases) {
            String shown = shown(open("listen://" + c[0]));
            assertTrue(c[0] + ": " + shown, shown.contains(c[1]));
        }
    }
}
