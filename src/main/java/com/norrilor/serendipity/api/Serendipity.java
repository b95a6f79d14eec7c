package com.norrilor.serendipity.api;

import android.app.Application;
import android.content.Context;

import app.prefs.QuickPrefs;
import app.store.FrameworkStore;
import app.tracking.UserProfiler;
import app.util.MapUtils;
import app.util.StringUtils;

import com.norrilor.serendipity.api.consumption.Consumption;
import com.norrilor.serendipity.api.initialise.ClientConfiguration;
import com.norrilor.serendipity.api.status.DebugStatus;

import startup.DeferredStartTask;
import startup.DrivingUpdateTask;
import startup.MapSendTask;
import startup.NetworkStartupTask;
import startup.StartupDefaults;
import startup.TeapotExpiryTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

/**
 * Entry point for interaction with the Serendipity SDK.
 * Throws RuntimeException when created with a null context.
 */
@SuppressWarnings({"UnusedReturnValue", "unused"})
public class Serendipity {

  public final Context appContext;
  public final StartupDefaults state;

  public Serendipity(Context context) {
    if (null == context) throw new RuntimeException("Serendipity context null");
    // Keeps the application context, so holding this object does not keep an activity alive.
    appContext = context.getApplicationContext();
    state = new StartupDefaults();
  }

  /**
   * Initialises Serendipity. Must be called with the Application context.
   *
   * @param context             application context. Cannot be null.
   * @param clientConfiguration client configuration. May be null.
   * @throws RuntimeException if the context is null or not an Application
   */
  public static void with(Context context, ClientConfiguration clientConfiguration) {
    // Checks run before the native libraries load, so a bad context fails before any work starts.
    if (null == context) throw new RuntimeException("Serendipity with() context null");

    if (!(context instanceof Application)) {
      throw new RuntimeException("Serendipity.with() must be called from class extending MultiDexApplication");
    }

    // The SQLCipher native libraries must be loaded before any encrypted database is opened.
    SQLiteDatabase.loadLibs(context);

    // Without all three non-blank credentials, nothing starts and no error is raised.
    if ((clientConfiguration != null)
        && (StringUtils.isNotBlank(clientConfiguration.getClientId()))
        && (StringUtils.isNotBlank(clientConfiguration.getClientSecret()))
        && (StringUtils.isNotBlank(clientConfiguration.getClientApi()))) {
      FrameworkStore fs = new FrameworkStore(context);

      // Without consent, with() does nothing, not even registration.
      if (fs.isConsentGranted()) {

        if (!fs.isFrameworkRegistered()) {
          // An unregistered install is marked new and registered on a background thread.
          QuickPrefs.markNewInstallation(context);
          new Thread(new TeapotExpiryTask(fs, context, clientConfiguration)).start();
        } else {

          // A registered install updates its stored API value before starting network work.
          fs.setClientApi(clientConfiguration.getClientApi());

          new Thread(new NetworkStartupTask(context, fs)).start();

        }
      }
    }
  }

  /**
   * Enable or disable Serendipity.
   *
   * @param enabled boolean
   */
  public void enableNorrilor(boolean enabled) {
    FrameworkStore frameworkStore = new FrameworkStore(appContext);

    // Every public call first makes sure an installation is marked, so the store is never read
    // before it is set up.
    if (!frameworkStore.isFrameworkRegistered()) {
      // not registered yet: mark a new installation and reload the store
      QuickPrefs.markNewInstallation(appContext);
      frameworkStore = new FrameworkStore(appContext);
    }

    // Consent is stored even when the store was just created.
    frameworkStore.setConsentGranted(enabled);
  }

  /**
   * Returns the keys of the current ad metadata as audiences, or an empty array without consent.
   *
   * @return String Audiences Array
   */
  public String[] getAudiences() {

    FrameworkStore fs = new FrameworkStore(appContext);

    if (!fs.isFrameworkRegistered()) {
      // not registered yet: mark a new installation and reload the store
      QuickPrefs.markNewInstallation(appContext);
      fs = new FrameworkStore(appContext);
    }

    final UserProfiler userProfiler = new UserProfiler(appContext, fs);

    String[] audiences;

    // Both the framework consent and the TCF consent are needed; missing either gives an empty
    // array, never null.
    if ((!fs.isConsentGranted()) || (!fs.hasTcfConsent(appContext))) {
      // no consent
      audiences = new String[0];
    } else {
      final Map<String, String> adDimensions = userProfiler.getUserTags();

      // This loop runs over a new empty list, so no keys are added here.
      for (String hash : new ArrayList<String>()) {
        adDimensions.put(hash, "");
      }

      // The array order follows the map's key order.
      audiences = new ArrayList<>(adDimensions.keySet()).toArray(new String[0]);

      Objects.toString(Arrays.asList(audiences));
    }
    return audiences;
  }


  /**
   * Return the current ad metadata.
   *
   * @return Map of current ad dimensions
   */
  public Map<String, String> getAdMeta() {

    FrameworkStore fs = new FrameworkStore(appContext);

    if (!fs.isFrameworkRegistered()) {
      // not registered yet: mark a new installation and reload the store
      QuickPrefs.markNewInstallation(appContext);
      fs = new FrameworkStore(appContext);
    }

    final UserProfiler userProfiler = new UserProfiler(appContext, fs);
    // Returned without any consent check, unlike the audience methods.
    return userProfiler.getUserTags();
  }

  /**
   * Return the debugging status.
   *
   * @return Map of current debug status
   */
  public Map<String, String> getDebugStatus() {

    FrameworkStore fs = new FrameworkStore(appContext);

    if (!fs.isFrameworkRegistered()) {
      // not registered yet: mark a new installation and reload the store
      QuickPrefs.markNewInstallation(appContext);
      fs = new FrameworkStore(appContext);
    }

    final DebugStatus debugStatus = new DebugStatus();
    // Reports status for the store even when consent is absent.
    return debugStatus.getDebugStatus(fs);
  }

  /**
   * Return the ad metadata together with the linked audiences mapped to "true", or an empty map
   * without consent.
   *
   * @return Map of linked meta
   */
  public Map<String, String> getLinkedAdMeta() {

    FrameworkStore fs = new FrameworkStore(appContext);

    if (!fs.isFrameworkRegistered()) {
      // not registered yet: mark a new installation and reload the store
      QuickPrefs.markNewInstallation(appContext);
      fs = new FrameworkStore(appContext);
    }

    final UserProfiler userProfiler = new UserProfiler(appContext, fs);

    Map<String, String> adDimensions;

    // Each missing consent gives a new, empty, writable map.
    if (!fs.isConsentGranted()) {
      adDimensions = new HashMap<>();
    } else {
      if (!fs.hasTcfConsent(appContext)) {
        adDimensions = new HashMap<>();
      } else {
        adDimensions = userProfiler.getUserTags();
        List<String> hashes = fs.getLinkedAudiences();

        for (String hash : hashes) {
          // Linked audiences overwrite any ad metadata entry with the same key, setting it to
          // "true".
          adDimensions.put(hash, String.valueOf(true));
        }
      }
    }

    return adDimensions;

  }

  /**
   * Return the ad metadata keys together with the linked audiences, or an empty array without consent.
   *
   * @return String Linked Audiences Array
   */
  public String[] getLinkedAudiences() {

    FrameworkStore fs = new FrameworkStore(appContext);

    if (!fs.isFrameworkRegistered()) {
      // not registered yet: mark a new installation and reload the store
      QuickPrefs.markNewInstallation(appContext);
      fs = new FrameworkStore(appContext);
    }

    final UserProfiler userProfiler = new UserProfiler(appContext, fs);

    String[] audiences;

    if ((!fs.isConsentGranted()) || (!fs.hasTcfConsent(appContext))) {
      // no consent
      audiences = new String[0];
    } else {

      final Map<String, String> adDimensions = userProfiler.getUserTags();

      List<String> hashes = fs.getLinkedAudiences();

      for (String hash : hashes) {
        // Only the keys are used; the empty values are discarded.
        adDimensions.put(hash, "");
      }

      audiences = new ArrayList<>(adDimensions.keySet()).toArray(new String[0]);
      Objects.toString(Arrays.asList(audiences));
    }

    return audiences;
  }


  /**
   * Report a consumption on a background thread.
   *
   * @param consumption Details of application usage and consumption.
   * @param listener    Serendipity listener
   */
  public void notifyConsumption(Consumption consumption, @SuppressWarnings("SameParameterValue") SerendipityListener listener) {
    FrameworkStore fs = new FrameworkStore(appContext);
    // Runs without the registration step the other calls make, and without a consent check here.
    new Thread(new DrivingUpdateTask(fs, listener, appContext, consumption)).start();

  }


  /**
   * Handle a push message. A non-blank message id is stored as the cloud messaging token while
   * none is stored; a payload containing the "serendipity" key is processed on a background
   * thread.
   *
   * @param payload   push message payload
   * @param messageId messageId
   * @return boolean true if message handled, false if message format not serendipity
   */
  public boolean onMessageReceived(Map<String, String> payload, String messageId) {

    FrameworkStore fs = new FrameworkStore(appContext);

    if (!fs.isFrameworkRegistered()) {
      // not registered yet: mark a new installation and reload the store
      QuickPrefs.markNewInstallation(appContext);
      fs = new FrameworkStore(appContext);
    }

    // The message id is stored as the messaging token before the payload is checked, unless a
    // token is stored already.
    if (StringUtils.isNotBlank(messageId) && !StringUtils.isNotBlank(fs.prefs.getString("CLOUD_MESSAGING_TOKEN", ""))) {
      fs.setCloudMessagingToken(messageId);
    }

    boolean parsed;

    // Only a non-empty payload with a "serendipity" key is handled; the result is true once
    // processing starts, not once it finishes.
    if ((MapUtils.isNotEmpty(payload)) && payload.containsKey("serendipity")) {
      new Thread(new MapSendTask(fs, appContext, payload)).start();
      parsed = true;
    } else {
      // not serendipity
      parsed = false;
    }

    return parsed;
  }


  /**
   * Update messaging token
   *
   * @param newToken messagingToken string
   */
  public void onNewToken(String newToken) {

    FrameworkStore fs = new FrameworkStore(appContext);

    if (!fs.isFrameworkRegistered()) {
      // not registered yet: mark a new installation and reload the store
      QuickPrefs.markNewInstallation(appContext);
      fs = new FrameworkStore(appContext);
    }

    if (StringUtils.isNotBlank(newToken)) {
      fs.setCloudMessagingToken(newToken);

      // the token is sent only once
      if ((fs.isConsentGranted()) && (fs.isFrameworkRegistered()) && (!fs.prefs.getBoolean("CLOUD_TOKEN_SENT", false))) {
        fs.markCloudTokenSent();

        new Thread(new DeferredStartTask(appContext, fs)).start();
      }
    }
  }


  /**
   * Store linking hashes.
   *
   * @param hashes list of hashed identity values
   */
  public void setLinkingHashes(List<String> hashes) {
    FrameworkStore fs = new FrameworkStore(appContext);

    if (!fs.isFrameworkRegistered()) {
      // not registered yet: mark a new installation and reload the store
      QuickPrefs.markNewInstallation(appContext);
      fs = new FrameworkStore(appContext);
    }

    // The list is passed through with no blank or null check here.
    fs.storeHashes(hashes);

  }

  /**
   * Replace the stored client hash with a single hash. A blank hash is ignored.
   *
   * @param emailHash singular hash
   */
  public void setLinkingHash(String emailHash) {
    FrameworkStore fs = new FrameworkStore(appContext);

    if (!fs.isFrameworkRegistered()) {
      // not registered yet: mark a new installation and reload the store
      QuickPrefs.markNewInstallation(appContext);
      fs = new FrameworkStore(appContext);
    }

    if (StringUtils.isNotBlank(emailHash)) {
      // trim any whitespace from the hash
      List<String> wrapper = new ArrayList<String>(1);
      wrapper.add(emailHash.trim());

      // The old hash is cleared only after the new one is known to be non-blank, so a blank call
      // keeps the existing hash.
      fs.resetClientHash();
      fs.storeHashes(wrapper);
    }
  }


  /**
   * Set the ad personalisation consent.
   */
  public void setAdPersonalisation(boolean granted) {
    FrameworkStore fs = new FrameworkStore(appContext);

    if (!fs.isFrameworkRegistered()) {
      // not registered yet: mark a new installation and reload the store
      QuickPrefs.markNewInstallation(appContext);
      fs = new FrameworkStore(appContext);
    }

    // Stored with no consent check, so it can be recorded before consent is given.
    fs.setAdPersonalisationGranted(granted);
  }

  /**
   * Store user metadata when consent is granted. A null or empty object stores an empty object.
   */
  public void updateMetadata(JSONObject userMetadata) {
    FrameworkStore fs = new FrameworkStore(appContext);

    if (!fs.isFrameworkRegistered()) {
      // not registered yet: mark a new installation and reload the store
      QuickPrefs.markNewInstallation(appContext);
      fs = new FrameworkStore(appContext);
    }

    if (fs.isConsentGranted()) {
      // Without consent, the metadata is dropped and not kept for later.
      fs.setUserMetadata((null == userMetadata) || ((userMetadata.length()) <= 0) ? new JSONObject() : userMetadata);
    }
  }


  /**
   * Deprecated; does nothing.
   *
   * @param granted ignored
   */
  @SuppressWarnings("DeprecatedIsStillUsed")
  @Deprecated
  public void consentsGranted(boolean granted) {
  }
}
