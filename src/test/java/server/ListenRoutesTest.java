package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bratebex.listen.model.NowPlayingFeed;
import com.bratebex.listen.model.StationListFeed;
import com.bratebex.listen.model.StationListItem;
import com.cyrolio.clyde1.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvolia.framework.model.DynamicHostManager;
import com.renvolia.framework.model.LoopbackServer;
import com.renvolia.framework.model.okhttp3.ConfigFeed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's back end in the stand-in server: the bundled config leads the app's feeds to it, and
 * its rules over plain HTTP where the app's feeds for them are not built yet (each account's
 * subscriptions, paged episodes).
 */
@RunWith(RobolectricTestRunner.class)
public class ListenRoutesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws IOException {
        server = new StandInServer(0).start();
        DynamicHostManager.getInstance().initHosts(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theConfigLeadsTheAppsFeedsToTheServersStationsAndWhatTheyPlay() throws IOException {
        // no remote config: the bundled one names the server at its fixed port
        ConfigFeed bundled = new ConfigFeed();
        bundled.load(context, LoopbackServer.refusedUrl("/config.xml"), R.raw.bauer_cly_android_config_8_0, true);
        assertEquals("http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/listen/", bundled.getValue("cly", "apiSslUrl"));

        // the server's copy names the port it runs on
        ConfigFeed served = new ConfigFeed();
        served.load(context, server.url() + "/listen/config", R.raw.bauer_cly_android_config_8_0, true);
        String api = served.getValue("cly", "apiSslUrl");
        assertEquals(server.url() + "/listen/", api);

        StationListFeed stations = new StationListFeed();
        stations.setUrl(api + "stationlist/GB?AppCode=cly&StationType[]=radio&premium=1");
        assertTrue(stations.load());
        assertEquals(2, stations.getStations().size());
        StationListItem home = stations.getStationListItem(served.getValue("cly", "deepLinkDefaultStation"));
        assertEquals("102", home.getId("Riverside FM North"));
        assertEquals("RIV", home.getBrandCode());
        assertEquals(1, stations.getPremiumStations().size());
        assertTrue(home.hasTrackInfo());

        NowPlayingFeed nowPlaying = new NowPlayingFeed();
        nowPlaying.setUrl(api + "nowplaying/" + home.stationCode);
        assertTrue(nowPlaying.load());
        assertEquals(home.getTrack(), nowPlaying.getItem().eventSongTitle);

        // premium-only stations only when asked for
        stations.setUrl(api + "stationlist/GB?AppCode=cly&StationType[]=radio");
        assertTrue(stations.load());
        assertEquals(1, stations.getStations().size());
        assertTrue(stations.getPremiumStations().isEmpty());
    }

    @Test
    public void subscriptionsAreKeptPerSignedInAccountUntilSignedOut() throws IOException {
        String sam = signIn("sam@example.com", "listen123");
        String alex = signIn("alex@example.com", "gold4567");
        assertEquals(401, call("GET", "/listen/subscriptions?type=bookmark", null, null).getResponseCode());

        assertEquals(201, call("POST", "/listen/subscriptions", sam, subscription("bookmark", null, 1202)).getResponseCode());
        // a second position for the same episode replaces the first
        call("POST", "/listen/subscriptions", sam, subscription("listened_until", "60", 1201));
        assertEquals(200, call("POST", "/listen/subscriptions", sam, subscription("listened_until", "95", 1201)).getResponseCode());

        JsonArray positions = list(sam, "listened_until");
        assertEquals(1, positions.size());
        assertEquals("95", positions.get(0).getAsJsonObject().get("value").getAsString());
        JsonArray bookmarks = list(sam, "bookmark");
        assertEquals(1, bookmarks.size());
        assertEquals(0, list(alex, "bookmark").size());

        String id = bookmarks.get(0).getAsJsonObject().get("id").getAsString();
        assertEquals(404, call("DELETE", "/listen/subscriptions?type=bookmark&id=" + id, alex, null).getResponseCode());
        assertEquals(200, call("DELETE", "/listen/subscriptions?type=bookmark&id=" + id, sam, null).getResponseCode());
        assertEquals(0, list(sam, "bookmark").size());

        assertTrue(text(call("GET", "/listen/logout/device/cly_and/u1001", sam, null)).contains("<logout"));
        assertEquals(401, call("GET", "/listen/subscriptions?type=listened_until", sam, null).getResponseCode());
        assertTrue(text(call("GET", "/listen/logout/device/cly_and/u1001", sam, null)).contains("<error"));
        assertNull(call("POST", "/listen/login/", null, "email=sam@example.com&password=wrong").getHeaderField("X-Authorization"));
    }

    @Test
    public void episodesComeNewestFirstOnePageAtATime() throws IOException {
        String show = "/listen/audibles?RegionCode=GB&type=listenagain&listenagain.ShowId=12&ForceAppCode=cly&_pp=2&premium=1&_p=";
        HttpURLConnection first = call("GET", show + 1, null, null);
        JsonArray page = JsonParser.parseString(text(first)).getAsJsonArray();
        assertEquals(2, page.size());
        assertEquals("1203", page.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("2", first.getHeaderField("Pagination-Next"));
        assertEquals("3", first.getHeaderField("Pagination-Total"));

        HttpURLConnection last = call("GET", show + 2, null, null);
        assertEquals(1, JsonParser.parseString(text(last)).getAsJsonArray().size());
        assertEquals("2", last.getHeaderField("Pagination-Current"));
        assertNull(last.getHeaderField("Pagination-Next"));

        // premium-only episodes only when asked for
        String premiumShow = "/listen/audibles?RegionCode=GB&type=podcast_episode&podcast_episode.PodcastChannelId=22&ForceAppCode=cly";
        assertEquals(0, JsonParser.parseString(text(call("GET", premiumShow, null, null))).getAsJsonArray().size());
        assertEquals(1, JsonParser.parseString(text(call("GET", premiumShow + "&premium=1", null, null))).getAsJsonArray().size());
    }

    private String signIn(String email, String password) throws IOException {
        HttpURLConnection login = call("POST", "/listen/login/", null, "email=" + email + "&password=" + password + "&appid=cly_and");
        assertTrue(text(login).contains("<user"));
        String token = login.getHeaderField("X-Authorization");
        assertNotNull(token);
        assertFalse(token.isEmpty());
        return token;
    }

    private static String subscription(String type, String value, int episode) {
        return "{\"region_code\":\"GB\",\"source\":\"cly\",\"type\":\"" + type + "\"" + (value == null ? "" : ",\"value\":\"" + value + "\"")
                + ",\"entity_metadata\":[{\"entity_id\":" + episode + ",\"entity_type\":\"listenagain\",\"entity_region_code\":\"GB\"}]}";
    }

    private JsonArray list(String token, String type) throws IOException {
        JsonObject answer = JsonParser.parseString(text(call("GET", "/listen/subscriptions?region_code=GB&source=cly&type=" + type, token, null))).getAsJsonObject();
        return answer.getAsJsonArray("data");
    }

    private HttpURLConnection call(String method, String path, String token, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) connection.setRequestProperty("Authorization", token);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        connection.getResponseCode();
        return connection;
    }

    private static String text(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
