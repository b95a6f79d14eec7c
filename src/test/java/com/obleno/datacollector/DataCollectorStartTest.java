package com.obleno.datacollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ad.core.AdSDK;
import com.obleno.core.zc.model.ZCConfigMotionActivity;
import com.obleno.datacollector.config.ConfigDynamic;
import com.obleno.datacollector.config.ConfigPolling;
import com.obleno.datacollector.config.ConfigProfile;
import com.obleno.datacollector.config.DataCollectorConfig;
import com.obleno.datacollector.config.DataFormatEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DataCollectorStartTest {
    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws IOException {
        server = new StandInServer(0).start();
    }

    @After
    public void stop() {
        AdSDK.INSTANCE.cleanup();
        DataCollectorManager.INSTANCE.setConfig(null);
        server.stop();
    }

    private void configure(boolean profileEnabled, double pollingInterval) {
        DataCollectorManager.INSTANCE.setConfig(new DataCollectorConfig(server.url() + "/datacollector",
                new ConfigProfile(profileEnabled, DataFormatEnum.PROTOBUF),
                new ConfigDynamic(false, DataFormatEnum.PROTOBUF, 60.0, 5.0, new ConfigDynamic.Sensor(0), new ConfigDynamic.Sensor(0)),
                new ConfigPolling(true, DataFormatEnum.PROTOBUF, pollingInterval, pollingInterval),
                new ZCConfigMotionActivity(5)));
    }

    /** What the server kept, one line a message: endpoint, listener id, fields. */
    private List<String> collected() throws IOException {
        List<String> lines = new ArrayList<>();
        try (InputStream in = new URL(server.url() + "/datacollector-received").openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty()) lines.add(line);
            }
        }
        return lines;
    }

    /** The endpoint's messages once count of them came, or after tries rounds of 100 ms on the main looper. */
    private List<String> waitFor(String endpoint, int count, int tries) throws Exception {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < tries && found.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            found.clear();
            for (String line : collected()) {
                if (line.startsWith(endpoint + " ")) found.add(line);
            }
        }
        return found;
    }

    @Test
    public void startingTheSdkPostsTheProfileAndPollsTheDeviceState() throws Exception {
        configure(true, 0.2);
        AdSDK.INSTANCE.initialize(context);

        List<String> profile = waitFor("profile", 1, 100);
        assertEquals(1, profile.size());
        assertTrue(profile.get(0), profile.get(0).contains("bundleId: \"" + context.getPackageName() + "\""));
        List<String> polling = waitFor("polling", 2, 100);
        assertTrue(polling.toString(), polling.size() >= 2);
        assertTrue(polling.get(0), polling.get(0).contains("permissions: \"0000000\""));
        // the listener id is the advertising id the profile was sent with
        assertEquals(profile.get(0).split(" ")[1], polling.get(0).split(" ")[1]);
    }

    @Test
    public void aDisabledProfileIsNotSentAndCleanupEndsThePolling() throws Exception {
        configure(false, 0.1);
        AdSDK.INSTANCE.initialize(context);
        assertTrue(waitFor("polling", 1, 100).size() >= 1);
        AdSDK.INSTANCE.cleanup();
        int polls = waitFor("polling", 1000, 5).size();

        assertEquals(polls, waitFor("polling", 1000, 10).size());
        assertEquals(0, waitFor("profile", 1, 1).size());
    }
}
