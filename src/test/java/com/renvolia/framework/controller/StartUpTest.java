package com.renvolia.framework.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.renvolia.framework.R;
import com.renvolia.framework.chromecast.AimChromecastService;
import com.renvolia.framework.controller.activity.IntroActivity;
import com.renvolia.framework.model.LoopbackServer;
import com.renvolia.framework.player.Await;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Framework start-up: the config and stations loaded by MainApplication, and what the intro
 * screen does when there is no config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class StartUpTest {

	private MainApplication app;
	private LoopbackServer server;
	private final AtomicReference<MainApplication.InitStatus> status = new AtomicReference<>();

	@Before
	public void setUp() throws IOException {
		app = (MainApplication) RuntimeEnvironment.getApplication();
		server = new LoopbackServer();
	}

	@After
	public void tearDown() {
		server.close();
	}

	@Test
	public void frameworkLoadsItsConfigAndStationsFromTheNetwork() {
		server.serve("/config.xml", 200, "<config><app chromecastEnabled=\"true\"/><text appName=\"Test\"/></config>");
		server.serve("/stations.xml", 200, "<stations><station id=\"1\" name=\"Test FM\"/><station id=\"2\"/></stations>");
		app.setConfigLocation(server.url("/config.xml"), R.raw.android_config);
		app.setStationsLocation(server.url("/stations.xml"), 0);
		// casting is on in this config: the platform hands the cast service's binder to the cast code
		Intent cast = new Intent(app, AimChromecastService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cast, new ComponentName(app, AimChromecastService.class),
				Robolectric.setupService(AimChromecastService.class).onBind(cast));
		app.initFramework((result, data) -> status.set(result), false);
		Await.until(() -> status.get() != null);

		assertEquals(MainApplication.InitStatus.STATUS_INITIALISED, status.get());
		assertTrue(app.frameworkInitialised);
		assertEquals("true", app.config.getValue("app", "chromecastEnabled"));
		assertEquals(1, app.stations.getTotalStations());
		assertEquals("Test FM", app.stations.getStation(0).getValue("name"));
	}

	@Test
	public void withNoConfigFromAnySourceStartUpFailsAsUnexpectedOnlineAndAsNoNetworkOffline() {
		app.setConfigLocation(server.url("/missing.xml"), 0);
		app.initFramework((result, data) -> status.set(result), false);
		Await.until(() -> status.get() != null);
		assertEquals(MainApplication.InitStatus.STATUS_UNEXPECTED_ERROR, status.get());
		assertFalse(app.frameworkInitialised);

		goOffline();
		status.set(null);
		app.initFramework((result, data) -> status.set(result), false);
		Await.until(() -> status.get() != null);
		assertEquals(MainApplication.InitStatus.STATUS_NO_NETWORK, status.get());
	}

	@Test
	public void introScreenOfflineShowsTheNetworkErrorWhoseOkClosesIt() {
		goOffline();
		ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
		IntroActivity intro = controller.get();
		Await.until(() -> intro.getSupportFragmentManager().findFragmentByTag("network_error_dialog") != null);

		DialogFragment dialog = (DialogFragment) intro.getSupportFragmentManager().findFragmentByTag("network_error_dialog");
		AlertDialog alert = (AlertDialog) dialog.getDialog();
		assertTrue(alert.isShowing());
		assertEquals(app.getString(R.string.network_error_title_text), shadowOf(alert).getTitle().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(intro.isFinishing());
	}

	private void goOffline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}
}
