package com.obleno.mercury.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.obleno.mercury.plugin.internal.work.MercuryEventSyncWorker;
import com.obleno.mercury.services.ServiceContainer;
import com.obleno.mercury.storage.MercuryEvent;
import com.obleno.mercury.storage.MercuryEventDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PendingEventUploaderTest {
    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private MercuryEventDao dao;

    @Before
    public void start() throws IOException {
        server = new StandInServer(0).start();
        dao = new ServiceContainer(context).getDatabase().getValue().mercuryEventDao();
    }

    @After
    public void stop() {
        dao.getDatabase().close();
        server.stop();
    }

    private ListenableWorker.Result runWorker(int attempt) {
        Data input = new Data.Builder().putString(MercuryEventSyncWorker.KEY_URL, server.url() + "/mercury/events").build();
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), attempt, Executors.newSingleThreadExecutor(), null, null, null, null);
        return new MercuryEventSyncWorker(context, params).doWork();
    }

    private String call(String method, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod(method);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What the server kept, one line an event: frame uuid, event uuid, type, payload. */
    private List<String> received() throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : call("GET", "/mercury/received").split("\n")) {
            if (!line.isEmpty()) lines.add(line);
        }
        return lines;
    }

    private static String withoutFrame(String line) {
        return line.substring(line.indexOf(' ') + 1);
    }

    private List<String> storedIds() {
        List<String> ids = new ArrayList<>();
        for (MercuryEvent event : dao.findAll()) ids.add(event.getUuid());
        return ids;
    }

    @Test
    public void storedEventsArePostedInOneFrameAndDeleted() throws IOException {
        // nothing stored: success without a request
        assertEquals(ListenableWorker.Result.success(), runWorker(0));
        assertTrue(received().isEmpty());

        dao.insert(new MercuryEvent("e1", new byte[] {1, 2}, "AdImpression", "{ \"ad\": \"a1\" }"));
        dao.insert(new MercuryEvent("e2", new byte[0], "AdImpression", "not json"));
        dao.insert(new MercuryEvent("e3", new byte[] {3}, "AdQuartile", "{\"ad\":\"a1\",\"q\":1}"));

        assertEquals(ListenableWorker.Result.success(), runWorker(0));

        List<String> lines = received();
        // one frame; the event whose payload does not encode is left out of it, yet deleted
        assertEquals(2, lines.size());
        assertEquals(1, new HashSet<>(Arrays.asList(lines.get(0).split(" ")[0], lines.get(1).split(" ")[0])).size());
        assertEquals("e1 AdImpression {\"ad\":\"a1\"}", withoutFrame(lines.get(0)));
        assertEquals("e3 AdQuartile {\"ad\":\"a1\",\"q\":1}", withoutFrame(lines.get(1)));
        assertTrue(storedIds().isEmpty());
    }

    @Test
    public void eventsAreKeptAfterAServerErrorAndSentOnTheNextTry() throws IOException {
        dao.insert(new MercuryEvent("e1", new byte[0], "AdImpression", "{\"ad\":\"a1\"}"));
        call("POST", "/mercury/maintenance?on=true");

        assertEquals(ListenableWorker.Result.retry(), runWorker(0));
        assertEquals(Collections.singletonList("e1"), storedIds());
        // from the third attempt on the run gives up, still keeping the events
        assertEquals(ListenableWorker.Result.failure(), runWorker(3));
        assertEquals(Collections.singletonList("e1"), storedIds());
        assertTrue(received().isEmpty());

        call("POST", "/mercury/maintenance?on=false");
        assertEquals(ListenableWorker.Result.success(), runWorker(1));
        List<String> lines = received();
        assertEquals(1, lines.size());
        assertEquals("e1 AdImpression {\"ad\":\"a1\"}", withoutFrame(lines.get(0)));
        assertTrue(storedIds().isEmpty());
    }
}
