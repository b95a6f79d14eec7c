package com.obleno.datacollector.endpoint

import android.app.UiModeManager
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Environment
import android.provider.Settings
import android.telephony.TelephonyManager
import com.obleno.datacollector.internal.model.AudioSessionModel
import com.obleno.datacollector.internal.model.BatteryModel
import com.obleno.datacollector.internal.model.BluetoothDeviceModel
import com.obleno.datacollector.internal.model.BluetoothModel
import com.obleno.datacollector.internal.model.CarrierModel
import com.obleno.datacollector.internal.model.GpsModel
import com.obleno.datacollector.internal.model.LocaleModel
import com.obleno.datacollector.internal.model.OutputModel
import com.obleno.datacollector.internal.model.PlacemarksGeocodeModel
import com.obleno.datacollector.internal.model.SensorModel
import com.obleno.datacollector.internal.model.StorageInfoModel
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Currency
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * Reads the device state the collectors send. Each reader returns null when there is no context or
 * the state cannot be read.
 */
internal object DeviceInfoHelper {
    private const val BLUETOOTH_PROXY_TIMEOUT_MILLIS = 1000L
    private val bluetoothProfiles = listOf(BluetoothProfile.A2DP, BluetoothProfile.HEADSET)

    fun bluetoothProfileToString(profile: Int): String = when (profile) {
        BluetoothProfile.HEADSET -> "HEADSET"
        BluetoothProfile.A2DP -> "A2DP"
        BluetoothProfile.HID_DEVICE -> "HID_DEVICE"
        BluetoothProfile.HEARING_AID -> "HEARING_AID"
        BluetoothProfile.LE_AUDIO -> "LE_AUDIO"
        else -> "UNKNOWN"
    }

    /** The size and free space of the storage holding the app's data. */
    fun getStorageInfoModel(context: Context?): StorageInfoModel? {
        context ?: return null
        val dataDirectory = Environment.getDataDirectory()
        return StorageInfoModel(dataDirectory.totalSpace, dataDirectory.usableSpace)
    }

    /** The network operator's name and country, and its MCC and MNC from the operator code. */
    fun getCarrierModel(context: Context?): CarrierModel? {
        val telephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return null
        val operator = telephonyManager.networkOperator.orEmpty()
        return CarrierModel(telephonyManager.networkOperatorName?.takeIf { it.isNotEmpty() },
            telephonyManager.networkCountryIso?.takeIf { it.isNotEmpty() },
            operator.takeIf { it.length >= 5 }?.substring(0, 3), operator.takeIf { it.length >= 5 }?.substring(3))
    }

    /** The device's sensors whose type has a SensorType name. */
    fun getSensorModelList(context: Context?): List<SensorModel>? {
        val sensorManager = context?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return null
        return sensorManager.getSensorList(Sensor.TYPE_ALL).mapNotNull { sensor ->
            SensorType.Companion.getSensorTypeName(sensor.type)?.let { SensorModel(it.rawValue, sensor.name, sensor.vendor) }
        }
    }

    /** The battery's charge from the sticky battery broadcast; null when the device has sent none. */
    fun getBatteryModel(context: Context?): BatteryModel? {
        val intent = context?.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return null
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        if (level < 0 || scale <= 0) return null
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
        return BatteryModel(level.toDouble() / scale,
            status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL)
    }

    /**
     * The bonded devices, each marked connected with its profile when a profile proxy lists it;
     * waits at most a second for the proxies.
     */
    fun getBluetoothModel(context: Context?): BluetoothModel? {
        val adapter = (context?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter ?: return null
        return try {
            if (!adapter.isEnabled) return BluetoothModel(false, emptyList())
            val devices = ArrayList(adapter.bondedDevices.orEmpty().map { BluetoothDeviceModel(it.name, it.address) })
            val latch = Ref.ObjectRef<CountDownLatch?>()
            latch.element = CountDownLatch(bluetoothProfiles.size)
            bluetoothProfiles.forEach { profile ->
                if (!adapter.getProfileProxy(context, BluetoothServiceListener(devices, adapter, latch), profile)) {
                    latch.element?.countDown()
                }
            }
            latch.element?.await(BLUETOOTH_PROXY_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
            BluetoothModel(true, devices)
        } catch (e: SecurityException) {
            null
        }
    }

    /** The music stream's volume (0 to 1) and whether a wired headset is plugged in. */
    fun getAudioOutput(context: Context?): OutputModel? {
        val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return null
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val level = if (max > 0) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toDouble() / max else 0.0
        @Suppress("DEPRECATION")
        return OutputModel(level, audioManager.isWiredHeadsetOn)
    }

    /** True while the microphone is not muted. */
    fun getMicrophoneStatus(context: Context?): Boolean? =
        (context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.let { !it.isMicrophoneMute }

    fun getAudioSession(context: Context?): AudioSessionModel? =
        (context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.let { AudioSessionModel(it.isMusicActive, it.mode) }

    /** The screen brightness setting (0 to 1). */
    fun getBrightness(context: Context?): Double? {
        val resolver = context?.contentResolver ?: return null
        return try {
            Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS) / 255.0
        } catch (e: Settings.SettingNotFoundException) {
            null
        }
    }

    fun getUiMode(context: Context?): String? {
        val uiModeManager = context?.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager ?: return null
        return when (uiModeManager.currentModeType) {
            Configuration.UI_MODE_TYPE_CAR -> "car"
            Configuration.UI_MODE_TYPE_TELEVISION -> "television"
            Configuration.UI_MODE_TYPE_WATCH -> "watch"
            Configuration.UI_MODE_TYPE_DESK -> "desk"
            Configuration.UI_MODE_TYPE_APPLIANCE -> "appliance"
            Configuration.UI_MODE_TYPE_VR_HEADSET -> "vr"
            else -> "normal"
        }
    }

    /** The device's locale with its currency and the default time zone's offsets, in seconds. */
    fun getLocaleModel(context: Context?): LocaleModel? {
        val locale = context?.resources?.configuration?.locales?.get(0) ?: return null
        val timeZone = TimeZone.getDefault()
        val currency = try {
            Currency.getInstance(locale).currencyCode
        } catch (e: IllegalArgumentException) {
            ""
        }
        return LocaleModel(locale.toString(), locale.language, locale.country, currency,
            timeZone.dstSavings / 1000, timeZone.rawOffset / 1000)
    }

    /**
     * The location with its coordinates rounded to [maxPrecisionDecimals] decimals, and the
     * addresses the geocoder gives for the rounded coordinates.
     */
    fun getGpsModel(context: Context?, location: Location?, maxPrecisionDecimals: Int): GpsModel? {
        location ?: return null
        val latitude = round(location.latitude, maxPrecisionDecimals)
        val longitude = round(location.longitude, maxPrecisionDecimals)
        return GpsModel(latitude, longitude, location.altitude, location.speed.toDouble(), location.time,
            location.accuracy.toDouble(),
            if (location.hasVerticalAccuracy()) location.verticalAccuracyMeters.toDouble() else null,
            location.provider,
            geocode(context, latitude, longitude).map { toPlacemark(it) })
    }

    private fun round(value: Double, decimals: Int) = BigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).toDouble()

    private fun geocode(context: Context?, latitude: Double, longitude: Double): List<Address> {
        if (context == null || !Geocoder.isPresent()) return emptyList()
        return try {
            @Suppress("DEPRECATION")
            Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1).orEmpty()
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun toPlacemark(address: Address) = PlacemarksGeocodeModel(
        address.featureName, address.subLocality, address.locality, address.countryName, address.countryCode,
        address.postalCode, address.thoroughfare, address.subThoroughfare, address.adminArea, address.subAdminArea,
        (0..address.maxAddressLineIndex).map { address.getAddressLine(it) }, null, null, emptyList())
}
