package com.ad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementSettingsTest {

    @Before
    public void setUp() {
        AdSDK.INSTANCE.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AdvertisingIdClient.feed(null);
        AdSDK.INSTANCE.cleanup();
    }

    private static AdvertisementSettings.Advertising lookUp() throws InterruptedException {
        BlockingQueue<AdvertisementSettings.Advertising> result = new ArrayBlockingQueue<>(1);
        AdvertisementSettings.INSTANCE.getAdvertisingSettingsWithIfaType((id, limited, type) -> {
            result.add(new AdvertisementSettings.Advertising(id, limited, type));
            return kotlin.Unit.INSTANCE;
        });
        AdvertisementSettings.Advertising advertising = result.poll(10, TimeUnit.SECONDS);
        if (advertising == null) throw new AssertionError("no answer");
        return advertising;
    }

    @Test
    public void withoutAnAdvertisingIdARandomIdStandsInAndStays() throws InterruptedException {
        AdvertisementSettings.Advertising first = lookUp();

        assertEquals(AdvertisementSettings.IfaType.RANDOM, first.getIfaType());
        assertFalse(first.isLimitedAdTracking());
        assertEquals(first.getId(), UUID.fromString(first.getId()).toString());
        assertEquals(first.getId(), lookUp().getId());
        assertEquals(first, AdvertisementSettings.INSTANCE.getCachedAdvertising());
    }

    @Test
    public void thePlatformIdWinsOverTheRandomOneWithItsOptOut() throws InterruptedException {
        String random = lookUp().getId();
        AdvertisingIdClient.feed(new AdvertisingIdClient.Info("38400000-8cf0-11bd-b23e-10b96e40000d", true));

        AdvertisementSettings.Advertising advertising = lookUp();

        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", advertising.getId());
        assertNotEquals(random, advertising.getId());
        assertTrue(advertising.isLimitedAdTracking());
        assertEquals(AdvertisementSettings.IfaType.GOOGLE_PLAY_SERVICES, advertising.getIfaType());
    }
}
