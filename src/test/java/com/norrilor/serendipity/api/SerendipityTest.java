package com.norrilor.serendipity.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.norrilor.serendipity.api.initialise.ClientConfiguration;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import api.ApiClientFactory;
import app.store.FrameworkStore;
import server.StandInServer;
import storage.ApiErrorStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's start through its public API against the stand-in back end: registration,
 * authentication and TCF defaults, the 418 back-off, a refused authentication, and the audiences
 * that need both consents.
 */
@RunWith(RobolectricTestRunner.class)
public class SerendipityTest {

    /** One server for the class: work the SDK left running after a test still finds it. */
    private static StandInServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new StandInServer(0).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        ApiClientFactory.instance = null;
    }

    private void start(String clientId, String secret) {
        new Serendipity(app).enableNorrilor(true);
        Serendipity.with(app, new ClientConfiguration(clientId, secret, server.url()));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void withRegistersAuthenticatesAndTakesTheTcfDefaults() throws InterruptedException {
        start("listen-no-tcf", "plain-secret");

        await(() -> new FrameworkStore(app).isFrameworkRegistered());
        FrameworkStore store = new FrameworkStore(app);
        assertNotNull(store.getFrameworkData().getFrameworkId());
        assertNotNull(store.getFrameworkData().getAuthenticationToken());
        assertTrue(store.isTokenExpiring());
        assertEquals("true", new Serendipity(app).getDebugStatus().get("TCF Resolved"));
    }

    @Test
    public void teapotAnswerSetsTheBackOffAndNothingIsRegistered() throws InterruptedException {
        long before = System.currentTimeMillis();
        start("listen-busy", "busy-secret");

        await(() -> new FrameworkStore(app).prefs.getLong("TEAPOT_EXPIRY", 0L) > 0L);
        FrameworkStore store = new FrameworkStore(app);
        long expiry = store.prefs.getLong("TEAPOT_EXPIRY", 0L);
        assertTrue(expiry >= before + TimeUnit.HOURS.toMillis(3));
        assertTrue(expiry <= System.currentTimeMillis() + TimeUnit.HOURS.toMillis(6));
        assertFalse(store.isFrameworkRegistered());
    }

    @Test
    public void refusedAuthenticationIsRecordedAndLeavesTheFrameworkUnregistered() throws InterruptedException {
        start("listen-locked", "locked-secret");

        await(() -> !new ApiErrorStore(app).getErrors().isEmpty());
        APIError error = new ApiErrorStore(app).getErrors().get(0);
        assertEquals("authorisation", error.getApi());
        assertEquals(401, error.getError());
        FrameworkStore store = new FrameworkStore(app);
        assertFalse(store.isFrameworkRegistered());
        assertNotNull(store.getFrameworkData().getFrameworkId());
    }

    @Test
    public void audiencesNeedBothConsents() throws InterruptedException {
        start("listen-android", "listen-secret");
        await(() -> new FrameworkStore(app).isFrameworkRegistered());
        Serendipity serendipity = new Serendipity(app);

        // TCF is required for this client and the consent platform has not given consent yet.
        assertEquals(0, serendipity.getAudiences().length);
        assertTrue(serendipity.getAdMeta().isEmpty());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABTCF_PurposeConsents", "1111111111").apply();
        List<String> audiences = Arrays.asList(serendipity.getAudiences());
        assertTrue(audiences.contains("9999"));

        serendipity.enableNorrilor(false);
        assertEquals(0, serendipity.getAudiences().length);
    }
}
