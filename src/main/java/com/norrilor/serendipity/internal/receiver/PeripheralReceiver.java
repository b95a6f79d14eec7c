/*
 * Records USB and Bluetooth attach events as ContainerPeripheral entries. onReceive gates on
 * framework registration and consent and rejects a null intent or blank action. It then hands the
 * intent and action to a PeripheralEventTask on a new thread. reportPeripheral builds the entry
 * from the device in the intent and stores it through FrameworkStore.storePeripheral, using
 * deviceClassName for a readable Bluetooth class label.
 */
package com.norrilor.serendipity.internal.receiver;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.norrilor.serendipity.internal.storage.model.ContainerPeripheral;

import app.background.PeripheralEventTask;

import app.store.FrameworkStore;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import app.prefs.QuickPrefs;

import app.util.DateUtils;
import app.util.StringUtils;

public class PeripheralReceiver extends BroadcastReceiver {

  public static final int DEFAULT_CODE = 0;

  @Override
  public final void onReceive(Context context, Intent intent) {

    FrameworkStore frameworkStore = new FrameworkStore(context);
    // An unregistered framework only flags a new installation; the event itself is dropped, not
    // queued.
    if (!frameworkStore.isFrameworkRegistered()) {
      // Framework has not yet been registered, so we can't do anything until it is
      QuickPrefs.markNewInstallation(context);
      return;
    }

    boolean isConsentGranted = frameworkStore.isConsentGranted();
    if (!isConsentGranted) {
      return;
    }

    // Registration and consent are checked before the intent, so a null intent still marks a new
    // installation when unregistered.
    if (intent == null) {
      return;
    }

    final String action = intent.getAction();

    if (!StringUtils.isNotBlank(action)) {
      return;
    }

    Thread thread = new Thread(new PeripheralEventTask(
            this,
            intent,
            context,
            frameworkStore,
            action
            ));
    thread.start();
  }

  /**
   * Maps a Bluetooth device's full class (major and minor bits together) to a label, e.g. 1048 to
   * AUDIO_VIDEO_HEADPHONES. Values not listed, including the networking, peripheral and imaging
   * ranges, fall through to UNCATEGORIZED. The device's BluetoothClass must be non-null, which
   * reportPeripheral checks before calling.
   */
  @NonNull
  public static String deviceClassName(final BluetoothDevice device) {

    switch (device.getBluetoothClass().getDeviceClass()) {

      case 1024: return "AUDIO_VIDEO_UNCATEGORIZED";
      case 1028: return "AUDIO_VIDEO_WEARABLE_HEADSET";
      case 1032: return "AUDIO_VIDEO_HANDSFREE";
      case 1040: return "AUDIO_VIDEO_MICROPHONE";
      case 1044: return "AUDIO_VIDEO_LOUDSPEAKER";
      case 1048: return "AUDIO_VIDEO_HEADPHONES";
      case 1052: return "AUDIO_VIDEO_PORTABLE_AUDIO";
      case 1056: return "AUDIO_VIDEO_CAR_AUDIO";
      case 1060: return "AUDIO_VIDEO_SET_TOP_BOX";
      case 1064: return "AUDIO_VIDEO_HIFI_AUDIO";
      case 1068: return "AUDIO_VIDEO_VCR";
      case 1072: return "AUDIO_VIDEO_VIDEO_CAMERA";
      case 1076: return "AUDIO_VIDEO_CAMCORDER";
      case 1080: return "AUDIO_VIDEO_VIDEO_MONITOR";
      case 1084: return "AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER";
      case 1088: return "AUDIO_VIDEO_VIDEO_CONFERENCING";
      case 1096: return "AUDIO_VIDEO_VIDEO_GAMING_TOY";
      case 1792: return "WEARABLE_UNCATEGORIZED";
      case 1796: return "WEARABLE_WRIST_WATCH";
      case 1800: return "WEARABLE_PAGER";
      case 1804: return "WEARABLE_JACKET";
      case 1808: return "WEARABLE_HELMET";
      case 1812: return "WEARABLE_GLASSES";
      case 2048: return "TOY_UNCATEGORIZED";
      case 2052: return "TOY_ROBOT";
      case 2056: return "TOY_VEHICLE";
      case 2060: return "TOY_DOLL_ACTION_FIGURE";
      case 2064: return "TOY_CONTROLLER";
      case 2068: return "TOY_GAME";
      case 2304: return "HEALTH_UNCATEGORIZED";
      case 2312: return "HEALTH_THERMOMETER";
      case 2316: return "HEALTH_WEIGHING";
      case 2320: return "HEALTH_GLUCOSE";
      case 2324: return "HEALTH_PULSE_OXIMETER";
      case 2328: return "HEALTH_PULSE_RATE";
      case 256: return "COMPUTER_UNCATEGORIZED";
      case 260: return "COMPUTER_DESKTOP";
      case 264: return "COMPUTER_SERVER";
      case 268: return "COMPUTER_LAPTOP";
      case 272: return "COMPUTER_HANDHELD_PC_PDA";
      case 276: return "COMPUTER_PALM_SIZE_PC_PDA";
      case 512: return "PHONE_UNCATEGORIZED";
      case 516: return "PHONE_CELLULAR";
      case 520: return "PHONE_CORDLESS";
      case 528: return "PHONE_MODEM_OR_GATEWAY";
      case 532: return "PHONE_ISDN";

    }

    return "UNCATEGORIZED";
  }

  /**
   * Builds and stores one ContainerPeripheral for a USB attach or Bluetooth ACL connection. Any
   * other action, a missing device, a missing BluetoothClass or, on API 31 and above, a missing
   * BLUETOOTH_CONNECT grant ends the method without storing. Registration is checked again here;
   * consent is not.
   */
  public static void reportPeripheral(
          final Context context,
          final FrameworkStore frameworkStore,
          final Intent intent,
          final String action) {

    if (!frameworkStore.isFrameworkRegistered()) {
      // Framework has not yet been registered, so we can't do anything until it is
      return;
    }

    String deviceClazz = "";

    final ContainerPeripheral containerPeripheral = new ContainerPeripheral();
    // Timestamp and offset read the clock separately; the offset is the default zone's offset in
    // milliseconds at that moment, DST included, e.g. 3600000 for UTC+1.
    containerPeripheral.setTimestamp(System.currentTimeMillis());
    SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;
    containerPeripheral.setOffset(TimeZone.getDefault().getOffset(System.currentTimeMillis()));
    // Direction is always ATTACHED, since only attach and connect actions get as far as the store.
    containerPeripheral.setDirection("ATTACHED");

    // Only the two handled cases break out to the storePeripheral call; default and every early
    // return skip it.
    switch (action) {

      case UsbManager.ACTION_USB_DEVICE_ATTACHED:
      {
        containerPeripheral.setOrigin("USB_DEVICE_ATTACHED");
        final UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (usbDevice == null) return;

        usbDevice.toString();
        usbDevice.getDeviceClass();
        usbDevice.getDeviceProtocol();
        usbDevice.getDeviceSubclass();
        usbDevice.getProductName();
        usbDevice.getManufacturerName();

        // A blank manufacturer or product becomes unknown, so the name is never blank, e.g.
        // unknown : Keyboard.
        String manufacturerName = usbDevice.getManufacturerName();
        if (!StringUtils.isNotBlank(manufacturerName)) {
          manufacturerName = "unknown";
        }
        String productName = usbDevice.getProductName();
        if (!StringUtils.isNotBlank(productName)) {
          productName = "unknown";
        }

        containerPeripheral.setDescription(usbDevice.toString());
        containerPeripheral.setName(manufacturerName + " : " + productName);
        // USB class and subclass are stored as decimal strings of the raw codes, whereas the
        // Bluetooth path stores labels.
        containerPeripheral.setDeviceClass(String.valueOf(usbDevice.getDeviceClass()));
        containerPeripheral.setDeviceSubClass(String.valueOf(usbDevice.getDeviceSubclass()));
        containerPeripheral.setType("USB");
        break;
      }

      case BluetoothDevice.ACTION_ACL_CONNECTED:
      {
        containerPeripheral.setOrigin("BLUETOOTH_DEVICE_ATTACHED");
        final BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (bluetoothDevice == null) return;
        // getBluetoothClass is used repeatedly below and inside deviceClassName, so a null class
        // has to stop the method here.
        if (bluetoothDevice.getBluetoothClass() == null) return;

        String deviceInfo = bluetoothDevice.toString();

        // From API 31, reading the device name needs BLUETOOTH_CONNECT, so without the grant the
        // event is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // API 31

          if (ContextCompat.checkSelfPermission(
                  context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
          }

          bluetoothDevice.getAddress();
          bluetoothDevice.getName();
          bluetoothDevice.getBluetoothClass().getDeviceClass();
          bluetoothDevice.getBluetoothClass().getMajorDeviceClass();

          String name = bluetoothDevice.getName();
          if (!StringUtils.isNotBlank(name)) {
            // A bluetooth device may not have an advertised name
            name = "unknown";
          }
          containerPeripheral.setDescription(bluetoothDevice.toString());
          containerPeripheral.setName(name);
          containerPeripheral.setDeviceClass(deviceClassName(bluetoothDevice));

          // The major class goes into the subclass field, e.g. 1024 becomes AUDIO_VIDEO, while
          // deviceClass holds the finer label from deviceClassName; unlisted majors become
          // UNCATEGORIZED.
          switch (bluetoothDevice.getBluetoothClass().getMajorDeviceClass()) {
            case 256: deviceClazz = "COMPUTER"; break;
            case 512: deviceClazz = "PHONE"; break;
            case 768: deviceClazz = "NETWORKING"; break;
            case 1024: deviceClazz = "AUDIO_VIDEO"; break;
            case 1280: deviceClazz = "PERIPHERAL"; break;
            case 1536: deviceClazz = "IMAGING"; break;
            case 1792: deviceClazz = "WEARABLE"; break;
            case 2048: deviceClazz = "TOY"; break;
            case 2304: deviceClazz = "HEALTH"; break;
            case 0: deviceClazz = "MISC"; break;
            default: deviceClazz = "UNCATEGORIZED";
          }

          containerPeripheral.setDeviceSubClass(deviceClazz);

          // deviceClazz is reused to hold the transport type, which becomes the peripheral type.
          switch (bluetoothDevice.getType()) {
            case BluetoothDevice.DEVICE_TYPE_UNKNOWN: deviceClazz = "DEVICE_TYPE_UNKNOWN"; break;
            case BluetoothDevice.DEVICE_TYPE_CLASSIC: deviceClazz = "DEVICE_TYPE_CLASSIC"; break;
            case BluetoothDevice.DEVICE_TYPE_LE: deviceClazz = "DEVICE_TYPE_LE"; break;
            case BluetoothDevice.DEVICE_TYPE_DUAL: deviceClazz = "DEVICE_TYPE_DUAL"; break;
            default: deviceClazz = "UNKNOWN";
          }

          containerPeripheral.setType(deviceClazz);

          // This break leaves the outer switch, so the code below runs only below API 31.
          break;
        }

        // Below API 31

        bluetoothDevice.getAddress();
        bluetoothDevice.getName();
        bluetoothDevice.getBluetoothClass().getDeviceClass();
        bluetoothDevice.getBluetoothClass().getMajorDeviceClass();

        containerPeripheral.setDescription(bluetoothDevice.toString());
        // Below API 31 the name is stored as returned, with no substitute for a blank or null
        // name.
        containerPeripheral.setName(bluetoothDevice.getName());
        containerPeripheral.setDeviceClass(deviceClassName(bluetoothDevice));

        // Same major-class and type mapping as the API 31 branch, so a change to one copy must
        // also be made in the other.
        switch (bluetoothDevice.getBluetoothClass().getMajorDeviceClass()) {
          case 256: deviceClazz = "COMPUTER"; break;
          case 512: deviceClazz = "PHONE"; break;
          case 768: deviceClazz = "NETWORKING"; break;
          case 1024: deviceClazz = "AUDIO_VIDEO"; break;
          case 1280: deviceClazz = "PERIPHERAL"; break;
          case 1536: deviceClazz = "IMAGING"; break;
          case 1792: deviceClazz = "WEARABLE"; break;
          case 2048: deviceClazz = "TOY"; break;
          case 2304: deviceClazz = "HEALTH"; break;
          case 0: deviceClazz = "MISC"; break;
          default: deviceClazz = "UNCATEGORIZED";
        }

        containerPeripheral.setDeviceSubClass(deviceClazz);

        switch (bluetoothDevice.getType()) {
          case BluetoothDevice.DEVICE_TYPE_UNKNOWN: deviceClazz = "DEVICE_TYPE_UNKNOWN"; break;
          case BluetoothDevice.DEVICE_TYPE_CLASSIC: deviceClazz = "DEVICE_TYPE_CLASSIC"; break;
          case BluetoothDevice.DEVICE_TYPE_LE: deviceClazz = "DEVICE_TYPE_LE"; break;
          case BluetoothDevice.DEVICE_TYPE_DUAL: deviceClazz = "DEVICE_TYPE_DUAL"; break;
          default: deviceClazz = "UNKNOWN";
        }

        containerPeripheral.setType(deviceClazz);

        break;

      }

      // Any other action returns before storePeripheral, so unrelated broadcasts leave no record.
      default:
        return;

    }

    FrameworkStore.storePeripheral(context, containerPeripheral);
  }
}
