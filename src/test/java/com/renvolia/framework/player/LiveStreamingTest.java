package com.renvolia.framework.player;

import static com.renvolia.framework.player.StreamingApplication.PlayerState.BUFFERING;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.ERROR;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.METADATA;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.PLAYING;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.STOPPED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.renvolia.framework.R;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.receiver.StreamingIntentReceiver;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Live streaming from MainApplication through the bound streaming service, against streams served
 * on loopback. The platform player is Robolectric's; where a device's player would read the
 * stream, the test reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LiveStreamingTest {

	private static final String TITLE = "StreamTitle='Artist - Song';";

	private MainApplication app;
	private HttpServer server;
	private StreamingService service;
	private final List<StreamingApplication.PlayerState> states = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws IOException {
		app = (MainApplication) RuntimeEnvironment.getApplication();
		app.addAudioEventListener(event -> states.add(event.state));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 50));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/live.pls", exchange -> respond(exchange,
				("[playlist]\nFile1=" + url("/live") + "\nNumberOfEntries=1\n").getBytes(StandardCharsets.UTF_8), null));
		server.createContext("/live", exchange -> respond(exchange, icyStream(), "16"));
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void streamNamedByAPlaylistPlaysThroughTheProxyAndItsTitleReachesTheApp() throws Exception {
		StreamingServiceBinderSimple binder = (StreamingServiceBinderSimple) bind(new Intent());
		app.initStream("Test FM", "The hits", url("/live.pls"), null, true, true);
		app.startStreaming();
		Await.until(() -> app.getPlayerState() == PLAYING);
		assertTrue(states.indexOf(BUFFERING) < states.indexOf(PLAYING));

		String proxied = "http://127.0.0.1:" + binder.proxy.getPort() + "/" + url("/live");
		assertEquals(DataSource.toDataSource(proxied), shadowOf(binder.mediaPlayer).getDataSource());
		try (InputStream in = new URL(proxied).openStream()) {
			while (in.read() != -1) {
			}
		}
		Await.until(() -> TITLE.equals(app.getMetadata()));
		assertTrue(states.contains(METADATA));
	}

	@Test
	public void streamThatCannotBeOpenedIsRetriedThenReportedAsFailed() {
		StreamingServiceBinderSimple binder = (StreamingServiceBinderSimple) bind(new Intent());
		ShadowMediaPlayer.addException(DataSource.toDataSource(url("/down")), new IOException("refused"));
		app.initStream("Test FM", "The hits", url("/down"), null, true, false);
		app.startStreaming();
		Await.until(() -> app.getPlayerState() == ERROR);
		assertEquals(6, Collections.frequency(states, BUFFERING));
		assertEquals(app.getString(R.string.notification_failed), app.getError());
		assertNull(binder.mediaPlayer);
	}

	@Test
	public void mediaButtonStopGoesThroughTheReceiverToTheServiceAndStopsTheStream() {
		StreamingServiceBinderSimple binder = (StreamingServiceBinderSimple) bind(new Intent());
		app.initStream("Test FM", "The hits", url("/live"), null, true, false);
		app.startStreaming();
		Await.until(() -> app.getPlayerState() == PLAYING);

		new StreamingIntentReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP)));
		Intent command;
		do {
			command = shadowOf(app).getNextStartedService();
		} while (command.getAction() == null);
		assertEquals("com.renvolia.framework.player.action.STOP", command.getAction());
		service.onStartCommand(command, 0, 1);
		assertEquals(STOPPED, app.getPlayerState());
		assertNull(binder.mediaPlayer);
	}

	@Test
	public void hlsStreamPlaysOnExoPlayerAndAnId3TitleReachesTheApp() {
		StreamingServiceBinderExo binder = (StreamingServiceBinderExo) bind(new Intent().putExtra("EXO", true));
		app.initStream("Test FM", "The hits", url("/live.m3u8"), null, true, false);
		server.createContext("/live.m3u8", exchange -> respond(exchange, "#EXTM3U\n".getBytes(StandardCharsets.UTF_8), null));
		app.startStreaming();
		Await.until(() -> app.getPlayerState() == PLAYING);

		binder.onMetadata(new Metadata(new TextInformationFrame("TIT2", "Song")));
		Await.until(() -> "id:TIT2,value:Song".equals(app.getMetadata()));
	}

	/**
	 * As Android does: the service is created and the binder it gives is handed to the app.
	 */
	private StreamingServiceBinder bind(Intent extras) {
		service = Robolectric.setupService(StreamingService.class);
		StreamingServiceBinder binder = (StreamingServiceBinder) service.onBind(new Intent(app, StreamingService.class).putExtras(extras));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StreamingService.class), binder);
		shadowOf(Looper.getMainLooper()).idle();
		return binder;
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * An ICY stream with a metadata block every 16 bytes of audio: the title, then an empty block.
	 */
	private static byte[] icyStream() {
		byte[] title = TITLE.getBytes(StandardCharsets.US_ASCII);
		byte[] stream = new byte[16 + 1 + 32 + 16 + 1];
		stream[16] = 2;
		System.arraycopy(title, 0, stream, 17, title.length);
		return stream;
	}

	private static void respond(HttpExchange exchange, byte[] body, String icyMetaInt) throws IOException {
		if (icyMetaInt != null) {
			exchange.getResponseHeaders().set("icy-metaint", icyMetaInt);
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
