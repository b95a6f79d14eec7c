/*
 * Gathers device, permission, locale, identity, district and notification data into one
 * OperativeSystemStats for analytics, with two small helpers for the app's name and version.
 * buildOperativeSystemStats reads Android permission checks, system services and many stored
 * preferences from the FrameworkStore, and it may also write to the store. It saves a random hash
 * when none exists and replaces it with one read from another installed app's content provider
 * when any is found. markOnce and the error counters at the end share the same migration-status
 * map kept by FrameworkStore, so entries added by markOnce also count toward the reported error
 * total.
 */
package app.util;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import app.store.FrameworkStore;
import app.tracking.DistrictResolver;
import app.vendor.ContainerVendorId;
import app.vendor.VendorIdStore;

import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.Device;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.OperativeSystemStats;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceStats {
    public static final int UNSET = 0;

    /**
     * Returns true only the first time a tag is seen. A missing tag is recorded with value 1 and
     * the map is written back, so a second call with the same tag returns false as long as the
     * store keeps the map. The map is written back even when it is unchanged.
     */
    public static boolean markOnce(Context context, String tag) {
        FrameworkStore frameworkStore = new FrameworkStore(context);
        Map<String, Integer> dbMigrationStatus = frameworkStore.getDbMigrationStatus();
        boolean markOnce = false;
        if (!dbMigrationStatus.containsKey(tag)) {
            markOnce = true;
            dbMigrationStatus.put(tag, 1);
        }
        frameworkStore.setDbMigrationStatus(dbMigrationStatus);
        return markOnce;
    }

    public static String getAppVersion(Context context) {
        String appVersion;
        try {
            PackageInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Appends the framework version after a colon, so versionName "2.1" gives "2.1:5.5.2"
            // and a null versionName gives "null:5.5.2". Any failure, including a missing package,
            // falls back to the framework version alone.
            appVersion = appInfo.versionName + ":5.5.2";
        } catch (Exception e) {
            appVersion = "5.5.2";
        }

        return appVersion;
    }

    public static String getAppName(Context context) {
        String appName;
        try {
            // Uses the application label from the package manager; any exception yields the fixed
            // fallback name.
            CharSequence sequence = context.getApplicationInfo().loadLabel(context.getPackageManager());
            appName = sequence.toString();
        } catch (Exception e) {
            appName = "Android Framework";
        }

        return appName;
    }

    /**
     * Build a set of OS and device statistics.
     *
     * @param context   the application context.
     * @param store     the framework store.
     * @return  a collection of OS data.
     */
    public static OperativeSystemStats buildOperativeSystemStats(Context context, FrameworkStore store) {

        // Each setting is a one-entry map in a list, in the order activity, location,
        // pushNotifications; activity is always reported as "never".
        final List<Map<String, String>> settings = new ArrayList<>();

            final Map<String, String> activity = new HashMap<>();
            activity.put("activity", "never");
            settings.add(activity);

            final Map<String, String> location = new HashMap<>();
            String settingValue;
            // From Android 10 (Q), background location is a separate permission, so only that
            // grant earns "always" and fine location alone gives "foreground". Checks run from
            // strongest to weakest, and the first grant wins.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    settingValue = "always";
                } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    settingValue = "foreground";
                } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    settingValue = "coarse";
                } else {
                    settingValue = "never";
                }
            } else {
                // Before Q there is no separate background permission, so fine location is
                // reported as "always".
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    settingValue = "always";
                } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    settingValue = "coarse";
                } else {
                    settingValue = "never";
                }
            }
            location.put("location", settingValue);
            settings.add(location);

            final Map<String, String> pushMsg = new HashMap<>();
            // POST_NOTIFICATIONS is a runtime permission only from API 33; below that,
            // notifications need no grant and are reported as "always".
            if (Build.VERSION.SDK_INT >= 33) {
                settingValue =
                        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                                == PackageManager.PERMISSION_GRANTED ? "always" : "never";
            } else {
                settingValue = "always";
            }
            pushMsg.put("pushNotifications", settingValue);
            settings.add(pushMsg);

        
        // The default locale is the fallback. When the configuration's locale list is non-empty,
        // its first entry overrides it for display_language_locale only, while device_locale below
        // keeps the default.
        String locale = Locale.getDefault().toString();
        LocaleListCompat locales = ConfigurationCompat.getLocales(context.getResources().getConfiguration());
        if (!locales.isEmpty()) {
            locale = locales.get(0).toString();
        }

        final Map<String, String> properties = new HashMap<>();
        // device_name holds the package name, and os_version holds the SDK level as text, e.g.
        // "33".
        properties.put("device_name", context.getPackageName());
        properties.put("framework_version", "5.5.2");
        properties.put("os", "Android");
        properties.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        properties.put("make", Build.MANUFACTURER);
        properties.put("model", Build.MODEL);
        properties.put("device_locale", Locale.getDefault().toString());
        properties.put("display_language_locale", locale);

        final Device device = new Device(Collections.emptyList());

        DistrictResolver districtResolver = new DistrictResolver(context, store);
        // Finds every package with a broadcast receiver for this action and keeps the non-blank
        // package names. It then drops this app's own package, leaving only other apps.
        final List<ResolveInfo> providerApps = context.getPackageManager().queryBroadcastReceivers(new Intent("com.norrilor.action.process.location"), 0);
        final List<String> vendorPackageNames = new ArrayList<>();
        for (ResolveInfo vendor : providerApps) {
            String packageName = vendor.activityInfo.packageName;
            if (StringUtils.isNotBlank(packageName)) {
                vendorPackageNames.add(packageName);
            }
        }
        vendorPackageNames.remove(context.getPackageName());
        VendorIdStore vendorIdStore = new VendorIdStore(store, context.getContentResolver(), store.getFrameworkData().getClientId());
        // Reads the stored hash and creates and saves a random UUID when it is missing or blank,
        // so a non-blank id is always available to report.
        String vendorId = store.prefs.getString("NORRILOR_HASH", "");
        if (!StringUtils.isNotBlank(vendorId)) {
            vendorId = UUID.randomUUID().toString();
            store.setNorrilorHash(vendorId);
        }
        store.prefs.getLong("HASH_TIMESTAMP", store.getInstallTimestamp());
        if (ListUtils.isNotEmpty(vendorPackageNames)) {
            List<ContainerVendorId> remoteVendorIds = new ArrayList<>();
            for (String vendorPackageName : vendorPackageNames) {
                // ask each other installed vendor app for its hash
                String hashUri = "content://" + vendorPackageName + ".provider.NorrilorProvider/hash";
                Cursor cursor;
                try {
                    // The provider may refuse the query by throwing SecurityException. That, a
                    // null cursor or an empty result all count as no id for this package. This
                    // app's vendor id is passed as the selection argument.
                    cursor = vendorIdStore.resolver.query(Uri.parse(hashUri), null, vendorIdStore.vendorId, null, null);
                } catch (SecurityException e) {
                    cursor = null;
                }
                ContainerVendorId containerVendorId;
                if (cursor != null && cursor.moveToFirst()) {
                    int hashIndex = cursor.getColumnIndex("hash");
                    String hash;
                    int epochIndex;
                    long epoch;
                    // A row counts only when the hash column exists and is non-blank and the
                    // hash_epoch column exists and is not -1. The cursor is closed on every path
                    // before the loop moves on.
                    if (hashIndex != -1 && StringUtils.isNotBlank(hash = cursor.getString(hashIndex))
                            && (epochIndex = cursor.getColumnIndex("hash_epoch")) != -1
                            && (epoch = cursor.getLong(epochIndex)) != -1L) {
                        cursor.close();
                        containerVendorId = new ContainerVendorId(hash, epoch);
                    } else {
                        cursor.close();
                        containerVendorId = null;
                    }
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    containerVendorId = null;
                }
                if (containerVendorId != null) remoteVendorIds.add(containerVendorId);
            }
            // When any other app supplied an id, the list is sorted by ContainerVendorId's own
            // ordering. The first entry then replaces this app's hash and timestamp, both in the
            // returned value and in the vendor id store's settings.
            if (ListUtils.isNotEmpty(remoteVendorIds)) {
                Collections.sort(remoteVendorIds);
                ContainerVendorId earliestContainerId = remoteVendorIds.get(0);
                vendorId = earliestContainerId.vendorId;
                long vendorEpoch = earliestContainerId.vendorEpoch;
                vendorIdStore.settings.setNorrilorHash(vendorId);
                vendorIdStore.settings.setHashTimestamp(vendorEpoch);
            }
        }

        // Home, structure and primary districts arrive as name/code pairs and are split into
        // separate arguments below.
        Pair<String, Integer> user = districtResolver.store.getUserHomeDistrict();
        Pair<String, Integer> structure = districtResolver.store.getUserStructureDistrict();
        Pair<String, Integer> primary = districtResolver.store.getUserPrimaryDistrict();
        String subscription = "undefined";
        // subscription stays "undefined" unless the metadata holds that key and it reads as a
        // string.
        JSONObject jUserMetaData = districtResolver.store.prefs.getUserMetadata();
        if (jUserMetaData.has("subscription")) {
            try {
                subscription = jUserMetaData.getString("subscription");
            } catch (JSONException e) {
                subscription = "undefined";
            }
        }
        int privateAcornCode = districtResolver.store.getAcornCode();
        String privateDistrict = districtResolver.getDistrict();
        // Values read straight from preferences default to -1 for codes, "unknown" for district
        // names and "" for the user id when they were never stored.
        int apiIsAcornLoggedOut = store.prefs.getInt("HOME_FALLBACK", -1);
        String userId = store.prefs.getString("USER_ID", "");
        boolean cmpConsent = store.hasTcfConsent(context);
        String userHomeDistrict = user.first;
        int acornCodeHome = user.second;
        String userStructureDistrict = structure.first;
        int userStructureAcornCode = structure.second;
        String userPrimaryDistrict = primary.first;
        int userPrimaryAcornCode = primary.second;
        int ipUserAcornCode = store.prefs.getInt("IP_USER_ACORN_CODE", -1);
        String ipUserDistrict = store.prefs.getString("IP_USER_DISTRICT", "unknown");
        int ipNetworkType = store.prefs.getInt("IP_NETWORK_TYPE", 0);
        String networkType;
        // Only stored values 2 and 10 map to a named type; anything else, including the default 0,
        // is "unknown".
        switch (ipNetworkType) {
            case 2:
                networkType = "wifi";
                break;
            case 10:
                networkType = "mobile";
                break;
            default:
                networkType = "unknown";
        }

        int userMetaAcornCode = store.prefs.getInt("USER_META_ACORN_CODE", -1);
        String userMetaDistrict = store.prefs.getString("USER_META_DISTRICT", "unknown");

        int userIPWifiAcornCode = store.prefs.getInt("HOME_HAUNT_USER_ACORN_CODE", -1);
        String userIPWifiDistrict = store.prefs.getString("HOME_HAUNT_USER_DISTRICT", "unknown");

        int userVotingAcornCode = store.prefs.getInt("CLUSTER_USER_ACORN_CODE", -1);
        String userVotingDistrict = store.prefs.getString("CLUSTER_USER_DISTRICT", "unknown");

        int userLocationCountAcornCode = store.prefs.getInt("LOCATION_USER_ACORN_CODE", -1);
        String userLocationCountDistrict = store.prefs.getString("LOCATION_USER_DISTRICT", "unknown");

        // Age, gender, subscription, birth-date and postcode keys are removed before the metadata
        // is reported, and remove ignores keys that are absent. The rest is reparsed from its JSON
        // text into a Gson JsonObject.
        JSONObject userMetadata = store.getUserMetadata();
        userMetadata.remove("age");
        userMetadata.remove("gender");
        userMetadata.remove("subscription");
        userMetadata.remove("dob");
        userMetadata.remove("dob_8601");
        userMetadata.remove("postcode");
        userMetadata.remove("zipcode");
        final JsonObject metadataJson = new JsonParser().parse(userMetadata.toString()).getAsJsonObject();

        Map<String, Boolean> notificationMap = new HashMap<>();

        boolean notifAreEnabled = false;

        // A null NotificationManager leaves notifications_enabled false.
        NotificationManager nM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nM != null) {
            notifAreEnabled = nM.areNotificationsEnabled();
        }
        notificationMap.put("notifications_enabled", notifAreEnabled);

        boolean channelEnabled;

        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels are keyed by their display name, so two channels with the same name leave only
        // the later one's value; null channels and null names are skipped.
        if (mNotificationManager != null) {
            List<NotificationChannel> channels = mNotificationManager.getNotificationChannels();
            if (ListUtils.isNotEmpty(channels)) {
                for (NotificationChannel notificationChannel : channels) {
                    if (notificationChannel == null) continue;
                    CharSequence name = notificationChannel.getName();
                    if (name == null) continue;
                    String notificationChannelTitle = name.toString();
                    if (!notificationChannelTitle.startsWith("System")) {
                        // True means the channel is not blocked (importance other than NONE);
                        // channels named starting with "System" are skipped.
                        channelEnabled = notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
                        notificationMap.put(notificationChannelTitle, channelEnabled);
                    }
                }
            }
        }

        Map<String, String> networkOperatorMap = new HashMap<>();
        networkOperatorMap.put("name", "unknown");
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                // Prefers the network operator name, then the SIM operator name. If both are
                // blank, or any call throws, "unknown" remains.
                String name = manager.getNetworkOperatorName();
                if (StringUtils.isNotBlank(name)) {
                    networkOperatorMap.put("name", name);
                } else {
                    name = manager.getSimOperatorName();
                    if (StringUtils.isNotBlank(name)) {
                        networkOperatorMap.put("name", name);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // totalPastErrors counts every entry in the migration-status map, while errorsLast24hrs
        // counts only values 2 or 3, so {a=1, b=2, c=3} gives 3 and 2. Entries added by markOnce
        // have value 1 and count only toward the total.
        int errorsLast24hrs = 0;

        Map<String, Integer> errorsMap = new FrameworkStore(context).getDbMigrationStatus();
        int totalPastErrors = errorsMap.size();
        for (Map.Entry<String, Integer> entry : new FrameworkStore(context).getDbMigrationStatus().entrySet()) {
            if ((entry.getValue() == 2) || (entry.getValue() == 3)) {
                String key = entry.getKey();
                ++errorsLast24hrs;
            }
        }

        // Arguments are positional, and many neighbours are String/int pairs of the same types.
        // Their order must match the OperativeSystemStats constructor exactly, because a swap
        // would still compile.
        return new OperativeSystemStats(settings, properties, device, subscription,
                privateAcornCode, 1, privateDistrict, apiIsAcornLoggedOut, userId, cmpConsent, vendorPackageNames, vendorId,
                userHomeDistrict, acornCodeHome,
                userStructureDistrict, userStructureAcornCode,
                userPrimaryDistrict, userPrimaryAcornCode,
                ipUserAcornCode, ipUserDistrict, networkType,
                userMetaAcornCode, userMetaDistrict,
                userIPWifiAcornCode, userIPWifiDistrict,
                userVotingAcornCode, userVotingDistrict,
                userLocationCountAcornCode, userLocationCountDistrict,
                metadataJson, notificationMap, networkOperatorMap, totalPastErrors, errorsLast24hrs);
    }
}
