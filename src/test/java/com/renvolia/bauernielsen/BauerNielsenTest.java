package com.renvolia.bauernielsen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nielsen.app.sdk.AppSdk;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.StreamingApplication.PlayerState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Audience measurement: the app's audio events drive the measurement SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class BauerNielsenTest {

	@After
	public void tearDown() throws Exception {
		BauerNielsen.getInstance(null).cleanUp();
		Field instance = BauerNielsen.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void playingStartsMeasuringTheStationOnceAndStoppingStopsIt() throws Exception {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		BauerNielsen nielsen = BauerNielsen.getInstance(new Protocol(app));
		nielsen.init();

		for (PlayerState state : new PlayerState[] {PlayerState.BUFFERING, PlayerState.PLAYING, PlayerState.PROGRESS,
				PlayerState.PLAYING, PlayerState.STOPPED}) {
			app.fireAudioEvent(new AudioEvent(state));
		}
		shadowOf(Looper.getMainLooper()).idle();

		List<String> calls = new ArrayList<>();
		for (String event : sdk(nielsen).getEvents()) {
			if (!event.startsWith("setPlayheadPosition")) calls.add(event);
		}
		assertEquals("play {\"channelName\":\"station-1\"}", calls.get(0));
		assertTrue(calls.get(1).startsWith("loadMetadata "));
		assertEquals("stop", calls.get(2));
		assertEquals(3, calls.size());
	}

	private static AppSdk sdk(BauerNielsen nielsen) throws Exception {
		Field sdk = BauerNielsen.class.getDeclaredField("appSdk");
		sdk.setAccessible(true);
		return (AppSdk) sdk.get(nielsen);
	}

	private static class Protocol implements BauerNielsenProtocol {

		private final MainApplication app;

		Protocol(MainApplication app) {
			this.app = app;
		}

		@Override
		public String getNielsenAppId() {
			return "app-1";
		}

		@Override
		public String getSfCode() {
			return "uk";
		}

		@Override
		public String getStationId() {
			return "station-1";
		}

		@Override
		public ContentMetadata getContentMetaData() {
			return null;
		}

		@Override
		public MainApplication getAppContext() {
			return app;
		}

		@Override
		public BuildType getBuildType() {
			return BuildType.RELEASE;
		}
	}
}
