/*
 * Holds one snapshot of device, profile and location attributes and maps each field to a
 * snake_case JSON key through Gson's @SerializedName. It is filled either by Gson or by the
 * all-argument constructor. After that it is read through getters, and only the home fallback, the
 * personalisation flag and the passcode can be changed. The class is also Java-Serializable.
 * Custom writeObject and readObject methods carry the Gson JsonObject in userMeta as its JSON
 * text, written after the default fields, instead of as an object.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.analytics;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class OperativeSystemStats implements Serializable {

    /**
     * The fixed UID keeps streams readable while it stays unchanged; changing it makes earlier
     * streams fail on read with InvalidClassException.
     */
    private static final long serialVersionUID = -1745145755611328417L;

    /**
     * Each list entry is a separate string-to-string map, so the JSON value must be an array of
     * objects whose values are strings.
     */
    @SerializedName("permissions")
    private List<Map<String, String>> permissions;

    @SerializedName("details")
    private Map<String, String> details;

    @SerializedName("device")
    private Device device;

    @SerializedName("subscription")
    private String subscription;

    @SerializedName("lives_in")
    private String livesIn;

    /**
     * Like the other int fields, this stays 0 when Gson reads JSON without the key, so a missing
     * code and a code of 0 look the same.
     */
    @SerializedName("acorn_code")
    private int acornCode;

    @SerializedName("sei_version")
    private int seiVersion;

    @SerializedName("home_fallback")
    private int homeFallback;

    @SerializedName("user_passcode")
    private String userPasscode;

    /**
     * The JSON key "ad_personalisation" differs from the field name; Gson matches on the
     * annotation, so renaming the field does not change the wire format.
     */
    @SerializedName("ad_personalisation")
    private boolean personalisation;

    @SerializedName("vendor_ids")
    private List<String> vendorIds;

    @SerializedName("age_range")
    private String ageRange;

    @SerializedName("age_range_legacy")
    private String ageRangeLegacy;

    @SerializedName("gender")
    private String gender;

    @SerializedName("profile_acorn_code")
    private int profileAcornCode;

    @SerializedName("profile_lives_in")
    private String profileLivesIn;

    @SerializedName("profile_network_type")
    private String profileNetworkType;

    @SerializedName("client_acorn_code")
    private int clientAcornCode;

    @SerializedName("client_lives_in")
    private String clientLivesIn;

    @SerializedName("haunt_acorn_code")
    private int hauntAcornCode;

    @SerializedName("haunt_lives_in")
    private String hauntLivesIn;

    @SerializedName("cluster_acorn_code")
    private int clusterAcornCode;

    @SerializedName("cluster_lives_in")
    private String clusterLivesIn;

    @SerializedName("location_acorn_code")
    private int locationAcornCode;

    @SerializedName("location_lives_in")
    private String locationLivesIn;

    /**
     * Public and mutable. writeObject and readObject replace the default Java serialization of
     * this field with its JSON string.
     */
    @SerializedName("user_meta")
    public JsonObject userMeta;

    @SerializedName("notification_channels")
    private Map<String, Boolean> notificationChannels;

    @SerializedName("vendor_id")
    private String vendorId;

    @SerializedName("sim_isp")
    private Map<String, String> carrierInfo;

    @SerializedName("db_migration_count")
    private int dbMigrationCount;

    @SerializedName("db_nuked_count")
    private int dbNukedCount;

    @SerializedName("gender_fallback")
    private int genderFallback;

    @SerializedName("age_range_fallback")
    private int ageRangeFallback;

    @SerializedName("age_range_legacy_fallback")
    private int ageRangeLegacyFallback;

    /**
     * Gson can build instances through this constructor. Keys absent from the JSON then leave ints
     * at 0, the boolean false and references null.
     */
    public OperativeSystemStats() {
    }

    /**
     * The parameter order differs from the field order: seiVersion comes before livesIn, and
     * vendorId sits among the age fields. Many parameters share a type, so swapping two ints such
     * as acornCode and seiVersion still compiles. Positional callers must follow this list
     * exactly.
     */
    public OperativeSystemStats(List<Map<String, String>> permissions,
                                Map<String, String> details,
                                Device device,
                                String subscription,
                                int acornCode,
                                int seiVersion,
                                String livesIn,
                                int homeFallback,
                                String userPasscode,
                                boolean personalisation,
                                List<String> vendorIds,
                                String vendorId,
                                String ageRange,
                                int ageRangeFallback,
                                String ageRangeLegacy,
                                int ageRangeLegacyFallback,
                                String gender,
                                int genderFallback,
                                int profileAcornCode,
                                String profileLivesIn,
                                String profileNetworkType,
                                int clientAcornCode,
                                String clientLivesIn,
                                int hauntAcornCode,
                                String hauntLivesIn,
                                int clusterAcornCode,
                                String clusterLivesIn,
                                int locationAcornCode,
                                String locationLivesIn,
                                JsonObject userMeta,
                                Map<String, Boolean> notificationChannels,
                                Map<String, String> carrierInfo,
                                int dbMigrationCount,
                                int dbNukedCount) {
        this.permissions = permissions;
        this.details = details;
        this.device = device;
        this.subscription = subscription;
        this.livesIn = livesIn;
        this.acornCode = acornCode;
        this.seiVersion = seiVersion;
        this.homeFallback = homeFallback;
        this.userPasscode = userPasscode;
        this.personalisation = personalisation;
        this.vendorIds = vendorIds;
        this.ageRange = ageRange;
        this.ageRangeLegacy = ageRangeLegacy;
        this.gender = gender;
        this.profileAcornCode = profileAcornCode;
        this.profileLivesIn = profileLivesIn;
        this.profileNetworkType = profileNetworkType;
        this.clientAcornCode = clientAcornCode;
        this.clientLivesIn = clientLivesIn;
        this.hauntAcornCode = hauntAcornCode;
        this.hauntLivesIn = hauntLivesIn;
        this.clusterAcornCode = clusterAcornCode;
        this.clusterLivesIn = clusterLivesIn;
        this.locationAcornCode = locationAcornCode;
        this.locationLivesIn = locationLivesIn;
        this.userMeta = userMeta;
        this.notificationChannels = notificationChannels;
        this.vendorId = vendorId;
        this.carrierInfo = carrierInfo;
        this.dbMigrationCount = dbMigrationCount;
        this.dbNukedCount = dbNukedCount;
        this.genderFallback = genderFallback;
        this.ageRangeFallback = ageRangeFallback;
        this.ageRangeLegacyFallback = ageRangeLegacyFallback;
    }

    /**
     * Getters here return the stored references, so changes made through a returned map or list
     * also show in this object.
     */
    public int getAcornCode() {
        return acornCode;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public int getAgeRangeFallback() {
        return ageRangeFallback;
    }

    public Map<String, String> getCarrierInfo() {
        return carrierInfo;
    }

    public int getClientAcornCode() {
        return clientAcornCode;
    }

    public String getClientLivesIn() {
        return clientLivesIn;
    }

    public int getClusterAcornCode() {
        return clusterAcornCode;
    }

    public String getClusterLivesIn() {
        return clusterLivesIn;
    }

    public int getDbMigrationCount() {
        return dbMigrationCount;
    }

    public int getDbNukedCount() {
        return dbNukedCount;
    }

    public Map<String, String> getDetails() {
        return details;
    }

    public Device getDevice() {
        return device;
    }

    public String getGender() {
        return gender;
    }

    public int getGenderFallback() {
        return genderFallback;
    }

    public int getHauntAcornCode() {
        return hauntAcornCode;
    }

    public String getHauntLivesIn() {
        return hauntLivesIn;
    }

    public int getHomeFallback() {
        return homeFallback;
    }

    public String getLivesIn() {
        return livesIn;
    }

    public int getLocationAcornCode() {
        return locationAcornCode;
    }

    public String getLocationLivesIn() {
        return locationLivesIn;
    }

    public Map<String, Boolean> getNotificationChannels() {
        return notificationChannels;
    }

    public List<Map<String, String>> getPermissions() {
        return permissions;
    }

    public int getProfileAcornCode() {
        return profileAcornCode;
    }

    public String getProfileLivesIn() {
        return profileLivesIn;
    }

    public String getProfileNetworkType() {
        return profileNetworkType;
    }

    public int getSeiVersion() {
        return seiVersion;
    }

    public String getSubscription() {
        return subscription;
    }

    public JsonObject getUserMeta() {
        return userMeta;
    }

    public String getUserPasscode() {
        return userPasscode;
    }

    public String getVendorId() {
        return vendorId;
    }

    public List<String> getVendorIds() {
        return vendorIds;
    }

    public boolean isPersonalisation() {
        return personalisation;
    }

    /**
     * Only this field, personalisation and userPasscode have setters; every other field is fixed
     * once Gson or a constructor has set it.
     */
    public void setHomeFallback(int homeFallback) {
        this.homeFallback = homeFallback;
    }

    public void setPersonalisation(boolean personalisation) {
        this.personalisation = personalisation;
    }

    public void setUserPasscode(String userPasscode) {
        this.userPasscode = userPasscode;
    }

    /**
     * Writes the default fields with userMeta set to null, then appends userMeta as one trailing
     * String object, or null. readObject must read in this same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        JsonObject meta = userMeta;
        // Nulling the field keeps defaultWriteObject from writing the JsonObject itself; its
        // content goes out as text below.
        userMeta = null;
        try {
            out.defaultWriteObject();
        } finally {
            // The finally block restores the live field even if the default write throws, so
            // serialising never changes the in-memory object.
            userMeta = meta;
        }
        // For userMeta {"a":1}, the stream gets the string {"a":1} right after the default fields.
        out.writeObject(meta == null ? null : meta.toString());
    }

    /**
     * Reads the default fields, which leaves userMeta null because it was written as null, then
     * rebuilds userMeta from the trailing string. A null string keeps userMeta null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            String meta = (String) in.readObject();
            // getAsJsonObject throws IllegalStateException if the text parses to something other
            // than a JSON object, such as an array.
            userMeta = meta == null ? null : new JsonParser().parse(meta).getAsJsonObject();
        } catch (OptionalDataException e) {
            // eof is true when the stream ends right after the default fields with no trailing
            // object; userMeta then stays null. Any other OptionalDataException means primitive
            // data was found where the string was expected, and it is rethrown.
            if (!e.eof) {
                throw e;
            }
        }
    }
}
