package com.obleno.datacollector.endpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.obleno.datacollector.internal.model.ActivityData;
import com.obleno.datacollector.internal.model.AdInfoModel;
import com.obleno.datacollector.internal.model.GpsModel;
import com.obleno.datacollector.internal.model.HeaderFieldsModel;
import com.obleno.datacollector.internal.model.InstalledAppModel;
import com.obleno.datacollector.internal.model.LocaleModel;
import com.obleno.datacollector.internal.model.PlacemarksGeocodeModel;
import com.obleno.datacollector.internal.model.PollingEndpointModel;
import com.obleno.datacollector.internal.model.PrivacyRegulationsModel;
import com.obleno.datacollector.internal.model.ProfileEndpointModel;
import com.obleno.datacollector.internal.model.TrackingEndpointModel;
import com.obleno.datacollector.internal.proto.messages.Polling;
import com.obleno.datacollector.internal.proto.messages.Profile;
import com.obleno.datacollector.internal.proto.messages.Tracking;
import com.obleno.datacollector.mapper.GpsMapper;
import com.obleno.datacollector.mapper.HeaderFieldsMapper;
import com.obleno.datacollector.mapper.InstalledAppMapper;
import com.obleno.datacollector.mapper.LocaleMapper;
import com.obleno.datacollector.mapper.PlacemarksGeocodeMapper;
import com.obleno.datacollector.mapper.PollingEndpointMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollectedDataMessagesTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final HeaderFieldsModel header = new HeaderFieldsModel("ifa-1", false, "player", "install-1", 1, "1.0",
            1700000000001L, new PrivacyRegulationsModel(null, "1YNN", null, true));

    @Test
    public void trackedLocationGoesIntoTheTrackingMessage() throws Exception {
        Location location = new Location("gps");
        location.setLatitude(51.5074129);
        location.setLongitude(-0.1278121);
        location.setAltitude(30.0);
        location.setSpeed(2.5f);
        location.setTime(1700000000000L);
        location.setAccuracy(8f);
        location.setVerticalAccuracyMeters(3f);
        GpsModel gps = DeviceInfoHelper.INSTANCE.getGpsModel(context, location, 3);

        Tracking.TrackingEndpoint message = Tracking.TrackingEndpoint.parseFrom(
                new TrackingEndpointModel(header, gps).getProtoStructure().toByteArray());

        // coordinates limited to the configured decimals
        assertEquals(51.507, message.getGps().getLat(), 0.0);
        assertEquals(-0.128, message.getGps().getLong(), 0.0);
        assertEquals(30.0, message.getGps().getAlt(), 0.0);
        assertEquals(2.5, message.getGps().getSpeed(), 0.0);
        assertEquals(1700000000000L, message.getGps().getEpoch());
        assertEquals(8.0, message.getGps().getHAccuracy(), 0.0);
        assertEquals(3.0, message.getGps().getVAccuracy(), 0.0);
        assertEquals("gps", message.getGps().getProvider());
        assertEquals("ifa-1", message.getHeaderFields().getListenerID());
        assertEquals(1700000000001L, message.getHeaderFields().getTimestamp());
        // unset consent values stay absent, set ones travel
        assertFalse(message.getHeaderFields().getPrivacyRegulations().hasGDPRConsentValue());
        assertEquals("1YNN", message.getHeaderFields().getPrivacyRegulations().getCCPAConsentValue());
        assertTrue(message.getHeaderFields().getPrivacyRegulations().getGPCConsentValue());

        assertEquals(gps, new GpsMapper().instanceFromProtoStructure(message.getGps()));
        assertEquals(header, new HeaderFieldsMapper().instanceFromProtoStructure(message.getHeaderFields()));

        // a fix without vertical accuracy maps back to null, not to 0
        location.removeVerticalAccuracy();
        Tracking.Gps withoutVertical = DeviceInfoHelper.INSTANCE.getGpsModel(context, location, 3).getProtoStructure();
        assertNull(new GpsMapper().instanceFromProtoStructure(withoutVertical).getVerticalAccuracy());
    }

    @Test
    public void optionalPartsThatAreUnsetMapBackToNull() throws Exception {
        PlacemarksGeocodeModel placemark = new PlacemarksGeocodeModel("Trafalgar Square", null, "London", "United Kingdom",
                "GB", "WC2N 5DN", "", null, "England", null, Arrays.asList("Trafalgar Square", "London WC2N 5DN"), null, null,
                Collections.emptyList());

        Tracking.PlacemarksGeocode message = Tracking.PlacemarksGeocode.parseFrom(placemark.getProtoStructure().toByteArray());

        assertFalse(message.hasSubLocality());
        // an empty string is kept apart from a missing one
        assertTrue(message.hasThoroughfare());
        assertEquals(placemark, new PlacemarksGeocodeMapper().instanceFromProtoStructure(message));

        // an app whose installed state is not known stays unknown rather than "not installed"
        Profile.InstalledApp unknown = Profile.InstalledApp.parseFrom(new InstalledAppModel("com.example.radio", null)
                .getProtoStructure().toByteArray());
        assertNull(new InstalledAppMapper().instanceFromProtoStructure(unknown).getInstalled());
        Profile.InstalledApp notInstalled = new InstalledAppModel("com.example.radio", false).getProtoStructure();
        assertEquals(Boolean.FALSE, new InstalledAppMapper().instanceFromProtoStructure(notInstalled).getInstalled());
    }

    @Test
    public void deviceStateGoesIntoThePollingAndProfileMessages() throws Exception {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        audioManager.setWiredHeadsetOn(true);
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice speaker = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothDevice watch = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new java.util.HashSet<>(Arrays.asList(speaker, watch)));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, connected(speaker));

        PollingEndpointModel polling = new PollingEndpointModel(header, null,
                DeviceInfoHelper.INSTANCE.getMicrophoneStatus(context),
                DeviceInfoHelper.INSTANCE.getAudioOutput(context),
                DeviceInfoHelper.INSTANCE.getBatteryModel(context),
                DeviceInfoHelper.INSTANCE.getBluetoothModel(context),
                new AdInfoModel(12500L, "ad-1", 1700000000002L),
                DeviceInfoHelper.INSTANCE.getBrightness(context),
                DeviceInfoHelper.INSTANCE.getUiMode(context),
                DeviceInfoHelper.INSTANCE.getAudioSession(context),
                Collections.singletonList(new ActivityData(1700000000003L, "00100", "ENTER")),
                null);
        Polling.PollingEndpoint message = Polling.PollingEndpoint.parseFrom(polling.getProtoStructure().toByteArray());

        assertEquals(0.4, message.getBattery().getLevel(), 1e-9);
        assertTrue(message.getBattery().getCharging());
        assertEquals(0.5, message.getOutput().getLevel(), 0.1);
        assertTrue(message.getOutput().getJackPlugged());
        assertTrue(message.getBluetooth().getEnabled());
        assertEquals(2, message.getBluetooth().getDevicesCount());
        for (com.obleno.datacollector.internal.proto.messages.Common.BluetoothDevice device : message.getBluetooth().getDevicesList()) {
            // only the device the A2DP proxy lists is connected, under that profile
            boolean isSpeaker = device.getAddress().equals("00:11:22:33:44:55");
            assertEquals(isSpeaker, device.getConnected());
            assertEquals(isSpeaker, device.hasProfile());
            if (isSpeaker) assertEquals("A2DP", device.getProfile());
        }
        assertEquals("normal", message.getUiMode());
        assertEquals(12500L, message.getAdInfos().getDuration());
        assertEquals("00100", message.getActivityData(0).getActivities());
        assertFalse(message.hasWifi());
        assertFalse(message.hasPermissions());
        assertEquals(polling, new PollingEndpointMapper().instanceFromProtoStructure(message));

        // no activity data: the mapped model holds null rather than an empty list
        Polling.PollingEndpoint withoutActivities = message.toBuilder().clearActivityData().build();
        assertNull(new PollingEndpointMapper().instanceFromProtoStructure(withoutActivities).getActivityData());

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setNetworkOperatorName("O2 - UK");
        shadowOf(telephonyManager).setNetworkOperator("23410");
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // type 33 has no SensorType name: left out
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(33));
        LocaleModel locale = DeviceInfoHelper.INSTANCE.getLocaleModel(context);
        ProfileEndpointModel profile = new ProfileEndpointModel(header, context.getPackageName(), "1.0:1", null,
                DeviceInfoHelper.INSTANCE.getStorageInfoModel(context), null, null, null,
                DeviceInfoHelper.INSTANCE.getCarrierModel(context), locale, null, "robolectric", null, null,
                "Pixel", "Google", "board", "google", "product", "15", DeviceInfoHelper.INSTANCE.getSensorModelList(context), null);
        Profile.ProfileEndpoint profileMessage = Profile.ProfileEndpoint.parseFrom(profile.getProtoStructure().toByteArray());

        assertEquals("O2 - UK", profileMessage.getCarrier().getName());
        assertEquals("234", profileMessage.getCarrier().getMcc());
        assertEquals("10", profileMessage.getCarrier().getMnc());
        assertEquals(1, profileMessage.getSensorsCount());
        assertEquals("accelerometer", profileMessage.getSensors(0).getType());
        assertTrue(profileMessage.getStorageInfo().getTotalSpace() >= profileMessage.getStorageInfo().getFreeSpace());
        assertFalse(profileMessage.hasBattery());
        Profile.Locale localeMessage = profileMessage.getLocale();
        assertEquals("en_US", localeMessage.getLocale());
        assertEquals("en", localeMessage.getLang());
        assertEquals("US", localeMessage.getCountry());
        assertEquals("USD", localeMessage.getCurrency());
        assertEquals(locale, new LocaleMapper().instanceFromProtoStructure(localeMessage));
    }

    /** A profile proxy listing one connected device (a proxy object: the interface has hidden members). */
    private static BluetoothProfile connected(BluetoothDevice device) {
        return (BluetoothProfile) java.lang.reflect.Proxy.newProxyInstance(BluetoothProfile.class.getClassLoader(),
                new Class<?>[] {BluetoothProfile.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getConnectedDevices": return Collections.singletonList(device);
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        default: return null;
                    }
                });
    }
}
