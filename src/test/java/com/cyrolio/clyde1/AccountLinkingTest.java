package com.cyrolio.clyde1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.renvolia.framework.player.Await;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

/**
 * Linking the voice assistant from the app's start: the alexa-flow link of a signed-in user opens
 * the assistant's consent page, whose redirect back with a code has the app ask the server for the
 * account's code and then trade it at the assistant's token service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AccountLinkingTest {
    private StandInServer server;
    private ProxySelector system;
    /** The assistant's own hosts cannot be had here: the calls made to them, each refused. */
    private final List<URI> outside = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        Start.cacheConfig(server.url(), "alexaAccountLinkingEnabled=\"false\"", "alexaAccountLinkingEnabled=\"true\" clientId=\"listen-alexa\""
                + " clientSecret=\"alexa-secret\" skillId=\"skill-1\" stage=\"live\" redirectUri=\"listen://link/alexa/\"");
        system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (!uri.getHost().contains("amazon")) return List.of(Proxy.NO_PROXY);
                outside.add(uri);
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(system);
        server.stop();
    }

    /** The failure the settings screen reports once the link is tried. */
    private static String failure() {
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void theAlexaFlowLinkOfASignedInUserTradesTheServersCode() throws Exception {
        MyListTest.signedIn();
        Activity main = DeepLinkTest.open("listen://alexa-flow");
        Uri consent = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("www.amazon.com", consent.getHost());
        assertEquals("listen-alexa", consent.getQueryParameter("client_id"));
        // the assistant sends the user back to the redirect with its code and the state it was given
        DeepLinkTest.open(consent.getQueryParameter("redirect_uri") + "?code=AMZ1&scope=alexa%3A%3Askills%3Aaccount_linking&state="
                + consent.getQueryParameter("state"));
        // the server's code taken, the assistant's token service is called (and cannot be had)
        Await.until(() -> !outside.isEmpty());
        assertEquals("api.amazon.com", outside.get(0).getHost());
        assertEquals("We couldn't link your Alexa account", failure());
    }

    @Test
    public void aRedirectWithAnotherStateIsNotTraded() throws Exception {
        MyListTest.signedIn();
        DeepLinkTest.open("listen://link/alexa/?code=AMZ1&scope=alexa%3A%3Askills%3Aaccount_linking&state=forged");
        assertEquals("We couldn't link your Alexa account", failure());
        assertTrue(outside.isEmpty());
    }
}
