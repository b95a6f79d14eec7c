package com.norrilor.serendipity.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.location.Location;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.norrilor.serendipity.api.consumption.Consumption;
import com.norrilor.serendipity.api.initialise.ClientConfiguration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlCondition;
import com.norrilor.serendipity.internal.cvcql.profile.ContainerProfile;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;
import com.norrilor.serendipity.internal.dbscan.apache.Cluster;

import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import api.ApiClientFactory;
import app.constants.CvcqlEvaluator;
import app.framework.ServiceRequester;
import app.lifecycle.tasks.ClusterTask;
import app.profile.ProfileDependencyComparator;
import app.profile.ProfileSyncManager;
import app.store.FrameworkStore;
import location.LocationProcessor;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import server.StandInServer;
import storage.ConsumptionDatabaseHelper;
import storage.StorageCleaner;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The SDK's background jobs once started: consumptions stored and uploaded by the sync, the
 * clustering of the locations received, pushed actions scheduled and posted, and the CVCQL
 * conditions profiles are evaluated by.
 */
@RunWith(RobolectricTestRunner.class)
public class SerendipityWorkTest {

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
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        ApiClientFactory.instance = null;
        // The device is online: its network reaches the internet.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        new Serendipity(app).enableNorrilor(true);
        Serendipity.with(app, new ClientConfiguration("listen-no-tcf", "plain-secret", server.url()));
        await(() -> "true".equals(new Serendipity(app).getDebugStatus().get("TCF Resolved")));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(50);
        }
    }

    /** Read under the lock the SDK writes under, so the test does not create the database beside it. */
    private long consumptions(String where) {
        synchronized (StorageCleaner.CONSUMPTION_LOCK) {
            ConsumptionDatabaseHelper helper = new ConsumptionDatabaseHelper(app);
            SQLiteDatabase database = helper.getReadableDatabase(helper.password);
            try {
                return DatabaseUtils.longForQuery(database, "select count(*) from consumption_cvc_table where " + where, null);
            } finally {
                database.close();
            }
        }
    }

    @Test
    public void consumptionIsStoredAndUploadedBySync() throws Exception {
        AtomicBoolean accepted = new AtomicBoolean();
        new Serendipity(app).notifyConsumption(
                new Consumption("episode-7", Consumption.Action.PLAY, Consumption.Delivery.ON_DEMAND, 120L, 3600L, new JSONObject().put("show", "Breakfast")),
                new SerendipityListener() {
                    @Override
                    public void onSuccess() {
                        accepted.set(true);
                    }

                    @Override
                    public void onError(SerendipityError error, String message) {
                    }
                });
        await(() -> consumptions("media_asset_id = 'episode-7'") == 1L);
        assertTrue(accepted.get());

        ServiceRequester.syncIfAllowed(app, new FrameworkStore(app));

        await(() -> consumptions("sl_sent = 1") == 1L);
        // the day's stats report its duration (3600 ms) in seconds
        assertEquals(3, FrameworkStore.loadRangeP(app, 0L, Long.MAX_VALUE).get(0).getDuration());

        // the purge of records over a year old keeps this one
        FrameworkStore.clearAllBefore(app, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(365));
        assertEquals(1L, consumptions("media_asset_id = 'episode-7'"));
    }

    @Test
    public void locationsClusterIntoPlacesLargestFirst() throws Exception {
        ArrayList<Location> fixes = new ArrayList<>();
        long time = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
        for (int i = 0; i < 14; i++) {
            fixes.add(fix(51.50740 + i * 0.00001, -0.12780, time += 60000L));
        }
        for (int i = 0; i < 11; i++) {
            fixes.add(fix(51.52000, -0.10000 + i * 0.00001, time += 60000L));
        }
        fixes.add(fix(51.60000, -0.20000, time += 60000L));
        FrameworkStore store = new FrameworkStore(app);
        LocationProcessor.processLocations(app, store, fixes);

        new ClusterTask(app, store, System.currentTimeMillis()).call();

        List<Cluster> places = FrameworkStore.loadClustersByType(app, Cluster.ClusterType.VANILLA);
        assertEquals(2, places.size());
        Cluster first = "v_0".equals(places.get(0).getLabel()) ? places.get(0) : places.get(1);
        Cluster second = first == places.get(0) ? places.get(1) : places.get(0);
        assertEquals(14, first.getPointsCount());
        assertEquals(51.5074, first.getCentroid().getLatitude(), 0.001);
        assertEquals("v_1", second.getLabel());
        assertEquals(11, second.getPointsCount());
        List<Cluster> noise = FrameworkStore.loadClustersByType(app, Cluster.ClusterType.NOISE);
        assertEquals(1, noise.size());
        assertEquals(1, noise.get(0).getPointsCount());
    }



    private static Location fix(double latitude, double longitude, long time) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        location.setAccuracy(10f);
        return location;
    }

    private static Map<String, String> calendarPush(String actionId, long due) throws Exception {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Assigned profiles have version -1, so the action asks for no more.
        JSONObject action = new JSONObject()
                .put("action_id", actionId).put("profile_name", "music-fans").put("cvcql_version", "1.8.0")
                .put("action_version", 1).put("min_profile_version", -1).put("expires", "2099-01-01T00:00:00")
                .put("notification", new JSONObject()
                        .put("payload", new JSONObject().put("title", "Tickets").put("message", "Two for one tonight"))
                        .put("calendar_action", new JSONObject().put("absolute", utc.format(new Date(due)))));
        Map<String, String> payload = new HashMap<>();
        payload.put("serendipity", "1");
        payload.put("jsonBody", new JSONObject().put("serendipity", new JSONObject().put("profile_action", action).toString()).toString());
        return payload;
    }

    @Test
    public void pushedCalendarActionIsScheduledKeptOverBootAndPostedWhenDue() throws Exception {
        // The app owns the channel its manifest names.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.createNotificationChannel(new NotificationChannel("norrilor_notifications", "Offers", NotificationManager.IMPORTANCE_DEFAULT));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The action is for members of a profile the server assigned; the profiles come first.
        assertTrue(new ProfileSyncManager(app, new FrameworkStore(app)).fetchProfiles());
        long due = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
        new FrameworkStore(app).setCloudMessagingToken("device-token");

        assertTrue(new Serendipity(app).onMessageReceived(calendarPush("offer-later", due), "message-1"));
        assertEquals("device-token", new FrameworkStore(app).prefs.getString("CLOUD_MESSAGING_TOKEN", ""));
        await(() -> shadowOf(alarms).getScheduledAlarms().size() == 1);
        assertEquals(due / 1000, shadowOf(alarms).getScheduledAlarms().get(0).triggerAtTime / 1000);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> shadowOf(alarms).getScheduledAlarms().size() == 2);

        // An alarm that fires before the action is due arms it again rather than posting it.
        shadowOf(alarms).getScheduledAlarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> shadowOf(alarms).getScheduledAlarms().size() == 3);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        assertTrue(new Serendipity(app).onMessageReceived(calendarPush("offer-now", System.currentTimeMillis()), "message-2"));
        await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        assertEquals("Tickets", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    private static ContainerProfile profile(String name, String... dependencies) {
        ContainerProfile profile = new ContainerProfile();
        profile.setProfileName(name);
        profile.setProfileDependencies(Arrays.asList(dependencies));
        return profile;
    }

    @Test
    public void aProfileIsEvaluatedAfterTheProfileItDependsOnWhateverTheirDependencyCounts() {
        ContainerProfile commuters = profile("commuters", "drivers", "early-risers");
        ContainerProfile fans = profile("music-fans", "commuters");
        List<ContainerProfile> profiles = new ArrayList<>(Arrays.asList(fans, commuters));
        Collections.sort(profiles, new ProfileDependencyComparator());
        assertEquals("commuters", profiles.get(0).getProfileName());
    }

    private ProfileTrilean and(String conditions) {
        List<CvcqlCondition> list = new Gson().fromJson(conditions, new TypeToken<List<CvcqlCondition>>() {
        }.getType());
        return new CvcqlEvaluator(app, new FrameworkStore(app)).evaluateAnd(list);
    }

    private ProfileTrilean or(String conditions) {
        List<CvcqlCondition> list = new Gson().fromJson(conditions, new TypeToken<List<CvcqlCondition>>() {
        }.getType());
        return new CvcqlEvaluator(app, new FrameworkStore(app)).evaluateOr(list);
    }

    @Test
    public void cvcqlConditionsAreEvaluatedInThreeValues() throws Exception {
        String female = "{\"gender\": {\"equals\": \"female\"}}";
        String male = "{\"gender\": {\"equals\": \"male\"}}";
        // Nothing is known of the user yet.
        assertEquals(ProfileTrilean.INDETERMINATE, and("[" + female + "]"));

        new Serendipity(app).updateMetadata(new JSONObject().put("gender", "female"));

        assertEquals(ProfileTrilean.TRUE, and("[" + female + "]"));
        assertEquals(ProfileTrilean.FALSE, and("[" + female + ", " + male + "]"));
        assertEquals(ProfileTrilean.TRUE, or("[" + male + ", " + female + "]"));
        assertEquals(ProfileTrilean.FALSE, and("[{\"not\": " + female + "}]"));
    }
}
