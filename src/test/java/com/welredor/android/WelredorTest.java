package com.welredor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welredor.android.ads.WelredorAdManagerAdRequestBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandInServer;

/**
 * The audience SDK through its public API, against the stand-in back end: identity, page and play
 * tracking, cohorts from query definitions into ad targeting, the advertising-id alias, the
 * error-reporting quota and malformed definitions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WelredorTest {
    private StandInServer server;
    private UUID workspace;

    @Before
    public void setUp() throws IOException {
        server = new StandInServer(0).start();
        workspace = UUID.randomUUID();
        AdvertisingIdClient.feed(null);
    }

    @After
    public void tearDown() {
        server.stop();
        AdvertisingIdClient.feed(null);
    }

    @Test
    public void identitySetFromAliasesNamesTheUserTheBackEndKnowsThemBy() throws IOException {
        Welredor first = build();
        first.setIdentity(Collections.singletonList(Alias.create("email_sha256", "a1b2")));
        String id = first.currentUserId();
        await(() -> aliases(id).toString().contains("a1b2"));

        // another install: its own id until the back end names the user by the shared alias
        forgetUser();
        Welredor second = build();
        assertFalse(id.equals(second.currentUserId()));
        second.setIdentity(Collections.singletonList(Alias.create("email_sha256", "a1b2")));
        await(() -> id.equals(second.currentUserId()));
    }

    @Test
    public void pagesAndPlaysAreSent() throws IOException {
        Welredor welredor = build();
        EventProperties radio = new EventProperties.Builder().with("station_code", "kiss").with("show_name", "Breakfast").build();
        PageTracker page = welredor.trackPage(new EventProperties.Builder()
                .with("isp_info", EventProperties.getISP_INFO())
                .with("radio", radio)
                .build(), "Now playing", Uri.parse("app://listen/now"), null);
        page.close();

        String user = welredor.currentUserId();
        await(() -> events(user).size() == 2);
        JsonObject view = events(user).get(0).getAsJsonObject();
        assertEquals("Pageview", view.get("name").getAsString());
        assertEquals("kiss", view.getAsJsonObject("properties").getAsJsonObject("radio").get("station_code").getAsString());
        assertEquals("127.0.0.1", view.getAsJsonObject("properties").getAsJsonObject("isp_info").get("ip").getAsString());
        assertEquals("Now playing", view.getAsJsonObject("client").get("title").getAsString());
        JsonObject engagement = events(user).get(1).getAsJsonObject();
        assertEquals("PageviewEngagement", engagement.get("name").getAsString());
        assertEquals(view.get("view_id"), engagement.get("view_id"));
        assertTrue(engagement.getAsJsonObject("properties").has("engaged_time"));
    }

    @Test
    public void aQueryOverTrackedPagesPutsItsCohortIntoCohortsAndAdTargeting() throws IOException {
        putQueries("{\"version\":\"t1\",\"eventsLookup\":[\"Pageview\"],\"literalsLookup\":[\"kiss\",\"marker\"],"
                + "\"propertiesLookup\":[[\"radio\",\"station_code\"]],\"queries\":{"
                + "\"2001\":{\"cw\":[0,{\"y\":[0,0]},{\"ge\":[2]}]},"
                + "\"2002\":{\"cw\":[0,{\"y\":[0,1]},{\"ge\":[1]}]}}}");
        Welredor welredor = build();
        page(welredor, "kiss");
        page(welredor, "magic");
        page(welredor, "magic");
        page(welredor, "marker");
        // the marker's cohort shows all pages before it were counted: one kiss page is not enough
        await(() -> welredor.getCurrentCohorts().contains("2002"));
        assertFalse(welredor.getCurrentCohorts().contains("2001"));

        page(welredor, "kiss");
        await(() -> welredor.getCurrentCohorts().contains("2001"));

        Bundle targeting = new WelredorAdManagerAdRequestBuilder(welredor).build().getCustomTargeting();
        List<String> segments = targeting.getStringArrayList("welredor");
        assertTrue(segments.contains("2001"));
        assertTrue(segments.contains("2002"));
        assertEquals(welredor.currentUserId(), targeting.getString("puid"));
        assertEquals(workspace.toString(), targeting.getString("prmtvwid"));
        assertNotNull(targeting.getString("prmtvvid"));
        assertNotNull(targeting.getString("prmtvsid"));
    }

    @Test
    public void classificationModelSegmentsJoinTheCohortsAndTheirActivations() {
        // the workspace's own definitions: cohort 1001 is a page with a station, the model of
        // rule 1001 gives "radio-listener", activated for Ad Manager
        Welredor welredor = build();
        page(welredor, "kiss");
        await(() -> welredor.getCurrentCohorts().contains("radio-listener"));
        assertTrue(welredor.getCurrentCohorts().contains("1001"));
        List<String> segments = new WelredorAdManagerAdRequestBuilder(welredor).build().getCustomTargeting().getStringArrayList("welredor");
        assertTrue(segments.contains("radio-listener"));
    }

    @Test
    public void theAdvertisingIdAliasIsClearedOnLimitAdTracking() throws IOException {
        AdvertisingIdClient.feed(new AdvertisingIdClient.Info("ad-1", false));
        Welredor tracked = build();
        tracked.setIdentity(Collections.singletonList(Alias.create("email_sha256", "c3d4")));
        String user = tracked.currentUserId();
        await(() -> aliases(user).toString().contains("ad-1") && aliases(user).toString().contains("c3d4"));

        AdvertisingIdClient.feed(new AdvertisingIdClient.Info("ad-1", true));
        Welredor limited = build();
        await(() -> aliases(user).size() == 0);
        limited.setIdentity(Collections.singletonList(Alias.create("email_sha256", "c3d4")));
        await(() -> aliases(user).toString().contains("c3d4"));
        assertFalse(aliases(user).toString().contains("ad-1"));
    }

    @Test
    public void errorsAreReportedWithinTheQuota() throws IOException {
        // a subexpression reference that is no index fails the whole parse, which is reported
        putQueries("{\"version\":\"bad-1\",\"queries\":{\"3001\":{\"ref\":[\"x\"]}}}");
        String user = build().currentUserId();
        await(() -> user(user).get("errorAttempts").getAsInt() == 1);
        build();
        await(() -> user(user).get("errorAttempts").getAsInt() == 2);
        build();
        await(() -> user(user).get("errorAttempts").getAsInt() == 3);
        // the configured quota is 2 an hour
        assertEquals(2, user(user).get("errors").getAsInt());
    }

    @Test
    public void aDefinitionWithAnUnknownCommandIsLeftOutAndTheRestStillCount() throws IOException {
        // 4001's command is unknown; 4002 matches a whole number, which the definition holds as a long
        putQueries("{\"version\":\"t2\",\"eventsLookup\":[\"Pageview\"],\"queries\":{"
                + "\"4001\":{\"nope\":[]},"
                + "\"4002\":{\"cw\":[0,{\"pe\":[[\"radio\",\"channel\"],3]},{\"ge\":[1]}]}}}");
        Welredor welredor = build();
        welredor.trackPage(new EventProperties.Builder()
                .with("radio", new EventProperties.Builder().with("channel", 3).build())
                .build(), "Channel 3", null, null).close();
        await(() -> welredor.getCurrentCohorts().contains("4002"));
        assertFalse(welredor.getCurrentCohorts().contains("4001"));
        assertEquals(0, user(welredor.currentUserId()).get("errorAttempts").getAsInt());
    }

    private Welredor build() {
        return new Welredor.Builder()
                .context(RuntimeEnvironment.getApplication())
                .workspaceId(workspace)
                .apiKey(UUID.randomUUID())
                .baseUrl(server.url())
                .build();
    }

    private void forgetUser() {
        RuntimeEnvironment.getApplication().getSharedPreferences("welredor_" + workspace, Context.MODE_PRIVATE).edit().clear().commit();
    }

    private static void page(Welredor welredor, String station) {
        welredor.trackPage(new EventProperties.Builder()
                .with("radio", new EventProperties.Builder().with("station_code", station).build())
                .build(), station, null, null).close();
    }

    private JsonArray aliases(String user) {
        return user(user).getAsJsonArray("aliases");
    }

    private JsonArray events(String user) {
        return user(user).getAsJsonArray("events");
    }

    private JsonObject user(String user) {
        try {
            return JsonParser.parseString(request("GET", "users/" + user, null)).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private void putQueries(String definitions) throws IOException {
        request("PUT", "queries", definitions);
    }

    private String request(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/welredor/workspaces/" + workspace + "/" + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertTrue(connection.getResponseCode() < 300);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
