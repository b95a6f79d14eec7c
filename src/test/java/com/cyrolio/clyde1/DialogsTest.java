package com.cyrolio.clyde1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bratebex.listen.R;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.fragment.AlexaPromotionDialogFragment;
import com.bratebex.listen.controller.fragment.PowerManagementDialogFragment;
import com.bratebex.listen.controller.fragment.RateDialogFragment;
import com.bratebex.listen.model.AlexaPromotionManager;
import com.renvolia.framework.utils.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * The prompts the main screen shows on a later start (after the first run, notifications allowed),
 * for a brand whose config has sign-in off (a later start otherwise asks a signed-out user to sign in).
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private StandInServer server;
    private ListenMainApplication app;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        Start.cacheConfig(server.url());
        app = (ListenMainApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.settings.set("firstRun", true);
        app.settings.save();
        config("premiumEnabled=\"true\"", "premiumEnabled=\"true\" loginDisabled=\"true\"");
    }

    private void config(String from, String to) throws Exception {
        File config = new File(app.getCacheDir(), "feed_" + Utils.Md5(Application.CONFIG_URL));
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace(from, to));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Fragment> T shown(FragmentActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    @Test
    public void theUseThatReachesTheConfigsCountAsksForARatingAndNoStopsAsking() throws Exception {
        app.settings.set("rateUsesSinceLastDisplay", 10);
        app.settings.save();
        FragmentActivity main = (FragmentActivity) Start.launch();
        RateDialogFragment rate = shown(main, RateDialogFragment.class);
        assertTrue(rate != null);
        rate.getView().findViewById(R.id.txtNo).performClick();
        Start.settle();
        assertTrue(app.settings.contains("rateDisable"));
        assertTrue(shown((FragmentActivity) Start.launch(), RateDialogFragment.class) == null);
    }

    @Test
    public void laterAsksAgainOnlyOnceTheConfigsDaysHavePassed() throws Exception {
        app.settings.set("rateLastDisplayTime", System.currentTimeMillis() - 4 * 86400000L);
        app.settings.save();
        assertTrue(shown((FragmentActivity) Start.launch(), RateDialogFragment.class) == null);
        app.settings.set("rateLastDisplayTime", System.currentTimeMillis() - 6 * 86400000L);
        app.settings.save();
        assertTrue(shown((FragmentActivity) Start.launch(), RateDialogFragment.class) != null);
    }

    @Test
    public void theAlexaPromotionOnWifiAtItsStartCountsItsFirstShowing() throws Exception {
        config("alexaAccountLinkingEnabled=\"false\"", "alexaAccountLinkingEnabled=\"true\"");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.settings.set("settings_alexa_starts_until_next_display", 1);
        app.settings.save();
        assertTrue(shown((FragmentActivity) Start.launch(), AlexaPromotionDialogFragment.class) != null);
        assertEquals(1, AlexaPromotionManager.getInstance().getDisplayCount());
    }

    @Test
    public void powerSaveModeWithTheCheckOnShowsThePowerDialogOnce() throws Exception {
        config("enableBatteryOptimisationCheck=\"false\"", "enableBatteryOptimisationCheck=\"true\"");
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        assertTrue(shown((FragmentActivity) Start.launch(), PowerManagementDialogFragment.class) != null);
        assertFalse(shown((FragmentActivity) Start.launch(), PowerManagementDialogFragment.class) != null);
    }
}
