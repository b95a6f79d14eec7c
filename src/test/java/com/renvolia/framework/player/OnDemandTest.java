package com.renvolia.framework.player;

import static com.renvolia.framework.player.StreamingApplication.PlayerState.ERROR;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.NEXT;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.PAUSED;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.PLAYING;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.STOPPED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.renvolia.framework.controller.MainApplication;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * On-demand playback from MainApplication through the bound on-demand service; Robolectric's
 * platform player plays each item for 3 s.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class OnDemandTest {

	private MainApplication app;
	private OnDemandServiceBinderSimple binder;
	private final List<StreamingApplication.PlayerState> states = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() {
		app = (MainApplication) RuntimeEnvironment.getApplication();
		app.addAudioEventListener(event -> states.add(event.state));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 10));
		OnDemandService service = Robolectric.setupService(OnDemandService.class);
		binder = (OnDemandServiceBinderSimple) service.onBind(new Intent(app, OnDemandService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OnDemandService.class), binder);
	}

	@Test
	public void playlistPlaysItemByItemPausesAndSavesHowFarEachWasHeard() {
		app.startOnDemand(Arrays.asList(item("ep1"), item("ep2")), 0);
		Await.until(() -> app.isOnDemandPlaying());

		app.pauseResumeOnDemand();
		assertTrue(app.isOnDemandPaused());
		assertEquals(PAUSED, app.getPlayerState());
		app.pauseResumeOnDemand();
		assertEquals(PLAYING, app.getPlayerState());

		Await.until(() -> binder.playlistIdx == 1 && app.isOnDemandPlaying());
		assertTrue(states.contains(NEXT));
		// the next item keeps the wake lock, and the playlist's end releases it
		assertTrue(binder.wakeLock.isHeld());
		Await.until(() -> app.getPlayerState() == STOPPED);
		Await.until(() -> !binder.wakeLock.isHeld());
		Await.until(() -> app.getOnDemandInfo("ep1") != null && app.getOnDemandInfo("ep1").furthestPosition >= 2000);
		assertEquals(3000, app.getOnDemandInfo("ep1").duration);
	}

	@Test
	public void aSavedPositionGivenBeforeTheServiceIsBoundIsWhereThePlayStarts() {
		app.initOnDemand(Arrays.asList(item("ep1")), 0, false);
		app.startOnDemand(1500);
		Await.until(() -> app.isOnDemandPlaying());
		assertTrue(app.getOnDemandPosition() >= 1500);
	}

	@Test
	public void itemThePlayerCannotPlayIsReportedAndStopped() {
		app.startOnDemand(Arrays.asList(item("ep1")), 0);
		Await.until(() -> app.isOnDemandPlaying());
		shadowOf(binder.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(states.indexOf(ERROR) < states.lastIndexOf(STOPPED));
		assertEquals(STOPPED, app.getPlayerState());
		assertNull(binder.mediaPlayer);
		assertFalse(app.isOnDemandPlaying());
	}

	private static OnDemandItem item(String id) {
		OnDemandItem item = new OnDemandItem("Episode " + id, "A show", "http://media.test/" + id + ".mp3", null, "audio/mpeg");
		item.id = id;
		return item;
	}
}
