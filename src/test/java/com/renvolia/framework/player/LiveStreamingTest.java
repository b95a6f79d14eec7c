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
import android.media.AudioManager;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.KeyEvent;

import com.renvolia.framework.R;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.receiver.StreamingIntentReceiver;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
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
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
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

		// unplugged headphones stop it by a command addressed to the service
		app.startStreaming();
		Await.until(() -> app.getPlayerState() == PLAYING);
		new StreamingIntentReceiver().onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		do {
			command = shadowOf(app).getNextStartedService();
		} while (command.getAction() == null);
		assertEquals(StreamingService.class.getName(), command.getComponent().getClassName());
		service.onStartCommand(command, 0, 1);
		assertEquals(STOPPED, app.getPlayerState());
	}

	@Test
	public void mp3StreamPlaysOnExoPlayerAndItsIcyTitleReachesTheApp() {
		// The device's part: an MP3 decoder, here one that hands its input on.
		MediaFormat mp3 = new MediaFormat();
		mp3.setString(MediaFormat.KEY_MIME, "audio/mpeg");
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.mp3.decoder")
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(mp3).build()).build());
		AtomicInteger decoded = new AtomicInteger();
		ShadowMediaCodec.addDecoder("test.mp3.decoder", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> {
			decoded.addAndGet(in.remaining());
			out.put(in);
		}));
		server.createContext("/live.mp3", exchange -> respond(exchange, icyMp3Stream(), String.valueOf(MP3_FRAME)));

		StreamingServiceBinderExo binder = (StreamingServiceBinderExo) bind(new Intent().putExtra("EXO", true));
		app.initStream("Test FM", "The hits", url("/live.mp3"), null, true, false);
		app.startStreaming();
		Await.until(() -> app.getPlayerState() == PLAYING);
		Await.until(() -> TITLE.equals(app.getMetadata()) && decoded.get() > 0);
		// released, so that the player does not outlive the test
		binder.clean();
		shadowOf(Looper.getMainLooper()).idle();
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

	/** MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, silent), one a metadata interval: the title after the first. */
	private static final int MP3_FRAME = 417;

	private static byte[] icyMp3Stream() {
		byte[] title = TITLE.getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		for (int i = 0; i < 40; i++) {
			byte[] frame = new byte[MP3_FRAME];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) 0x90;
			stream.write(frame, 0, frame.length);
			byte[] metadata = new byte[i == 0 ? 33 : 1];
			metadata[0] = (byte) (metadata.length / 16);
			if (i == 0) {
				System.arraycopy(title, 0, metadata, 1, title.length);
			}
			stream.write(metadata, 0, metadata.length);
		}
		return stream.toByteArray();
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
