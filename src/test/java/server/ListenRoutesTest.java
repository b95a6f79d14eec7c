package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bratebex.listen.model.NowPlayingFeed;
import com.bratebex.listen.model.StationListFeed;
import com.bratebex.listen.model.StationListItem;
import com.cyrolio.clyde1.R;
import com.renvolia.framework.model.DynamicHostManager;
import com.renvolia.framework.model.LoopbackServer;
import com.renvolia.framework.model.okhttp3.ConfigFeed;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's back end in the stand-in server: the bundled config leads the app's feeds to it.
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
}
