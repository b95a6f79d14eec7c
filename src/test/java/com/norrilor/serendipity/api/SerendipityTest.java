package com.norrilor.serendipity.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.gms.location.Geofence;
import com.norrilor.serendipity.api.initialise.ClientConfiguration;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import api.ApiClientFactory;
import app.store.FrameworkStore;
import server.StandInServer;
import net.sqlcipher.DatabaseUtils;
import storage.ApiErrorStore;
import storage.EventDatabase;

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

    /** Starts the SDK and waits for the end of its start: the TCF defaults stored. */
    private void startRegistered(String clientId, String secret) throws InterruptedException {
        start(clientId, secret);
        await(() -> "true".equals(new Serendipity(app).getDebugStatus().get("TCF Resolved")));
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
        startRegistered("listen-no-tcf", "plain-secret");

        FrameworkStore store = new FrameworkStore(app);
        assertTrue(store.isFrameworkRegistered());
        assertNotNull(store.getFrameworkData().getFrameworkId());
        assertNotNull(store.getFrameworkData().getAuthenticationToken());
        assertTrue(store.isTokenExpiring());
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
        startRegistered("listen-android", "listen-secret");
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

    @Test
    public void providerHandsTheSameHashToItsOwnClientOnly() throws InterruptedException {
        startRegistered("listen-no-tcf", "plain-secret");
        Uri uri = Uri.parse("content://com.cyrolio.clyde1.provider.NorrilorProvider/hash");
        ContentResolver resolver = app.getContentResolver();

        String hash;
        try (Cursor cursor = resolver.query(uri, null, "listen-no-tcf", null, null)) {
            assertTrue(cursor.moveToFirst());
            hash = cursor.getString(cursor.getColumnIndex("hash"));
            assertTrue(cursor.getLong(cursor.getColumnIndex("hash_epoch")) > 0L);
        }
        assertFalse(hash.isEmpty());
        try (Cursor again = resolver.query(uri, null, "listen-no-tcf", null, null)) {
            again.moveToFirst();
            assertEquals(hash, again.getString(0));
        }
        try (Cursor other = resolver.query(uri, null, "another-client", null, null)) {
            other.moveToFirst();
            assertEquals("", other.getString(0));
            assertEquals(-1L, other.getLong(1));
        }
    }

    @Test
    public void locationAndGeofenceBroadcastsAreStored() throws InterruptedException {
        startRegistered("listen-no-tcf", "plain-secret");
        Location fix = new Location("gps");
        fix.setLatitude(51.5074);
        fix.setLongitude(-0.1278);
        fix.setTime(System.currentTimeMillis());
        fix.setAccuracy(12f);
        // the test's reads open the databases before the SDK writes, so the two do not both
        // create one
        assertEquals(0, FrameworkStore.loadLocations(app, 0L, 10).size());
        assertEquals(0L, geofenceEvents("poi-station", "entry"));

        app.sendBroadcast(new Intent("com.norrilor.action.process.location").setPackage(app.getPackageName())
                .putParcelableArrayListExtra("locations", new ArrayList<>(Collections.singletonList(fix))));
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> FrameworkStore.loadLocations(app, 0L, 10).size() == 1);
        assertEquals(51.5074, FrameworkStore.loadLocations(app, 0L, 10).get(0).getLatitude(), 1e-9);

        app.sendBroadcast(new Intent("com.norrilor.action.process.geofence").setPackage(app.getPackageName())
                .putExtra("transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("geofence_ids", new String[]{"poi-station"})
                .putExtra("location", fix));
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> geofenceEvents("poi-station", "entry") == 1L);
    }

    private long geofenceEvents(String geofenceId, String direction) {
        EventDatabase events = new EventDatabase(app);
        net.sqlcipher.database.SQLiteDatabase database = events.getReadableDatabase(events.passphrase);
        try {
            return DatabaseUtils.longForQuery(database, "select count(*) from event_generic_table where geofence_id = ? and direction = ?",
                    new String[]{geofenceId, direction});
        } finally {
            database.close();
        }
    }
}
