/*
 * Gson model of a followed entity whose details sit in the first entry of entityMetadata. Two
 * subscriptions are equal when their metadata lists hold the same entity ids in the same order.
 * Sorting with compareTo puts the most recently updated first. The int constructor builds a local
 * subscription for one entity and stamps updatedAt with the current UTC time.
 */
package com.bratebex.listen.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

public class Subscription implements Comparable<Subscription> {

    public String type;
    public int id;
    public String value;
    @SerializedName("region_code")
    public String regionCode;
    public String source;
    @SerializedName("entity_metadata")
    public ArrayList<EntityMetadata> entityMetadata;
    @SerializedName("updated_at")
    public String updatedAt;
    @SerializedName("created_at")
    public String createdAt;

    public Subscription(int entityId) {
        Log.d("FOL","Subscription()");
        entityMetadata = new ArrayList<EntityMetadata>();
        entityMetadata.add(new EntityMetadata(entityId));

        // A literal 'Z' with a GMT zone gives UTC text in the same pattern that compareTo parses.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            updatedAt = sdf.format(new Date());
            Log.d("FOL","updatedAt: " + updatedAt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when there is no metadata entry.
     */
    public int getEntityId() {

        if(entityMetadata != null && entityMetadata.size() > 0) {
            return entityMetadata.get(0).entityId;
        }

        return -1;
    }

    public int getId() {
        return id;
    }

    /**
     * Only the first metadata entry is examined; a null entity type matches none of the three
     * types.
     */
    public boolean isAudible() {

        boolean isAudibleItem = false;

        if(entityMetadata != null && entityMetadata.size() > 0) {
            String entityType = entityMetadata.get(0).entityType;
            // A null entityType does not match any audible type.
            if("podcast_episode".equals(entityType) || "boxset_episode".equals(entityType) || "listenagain".equals(entityType)) {
                isAudibleItem = true;
            }
        }

        return isAudibleItem;
    }

    public AudibleItem getAudible() {

        if(entityMetadata != null && entityMetadata.size() > 0) {
            return entityMetadata.get(0).data;
        }

        return null;
    }

    /**
     * The id, type and dates play no part in equality; only the metadata lists are compared, and
     * each element is compared by entityId.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Subscription that = (Subscription) o;
        return Objects.equals(entityMetadata, that.entityMetadata);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityMetadata);
    }

    /**
     * Parses the other object's date first, so a newer updatedAt sorts earlier: 10:00 comes before
     * 09:00. A null or unparseable date on either side makes the two compare as equal.
     */
    @Override
    public int compareTo(Subscription other) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return sdf.parse(other.updatedAt).compareTo(sdf.parse(updatedAt));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public String toString() {
        return "Subscription{" +
                "type='" + type + '\'' +
                ", id=" + id +
                ", value=" + value +
                ", regionCode='" + regionCode + '\'' +
                ", source='" + source + '\'' +
                ", entityMetadata=" + entityMetadata +
                ", createdAt='" + createdAt + '\'' +
                '}';
    }

    /**
     * One entity reference; equality and hashing use entityId only, so the type and the payload
     * are ignored.
     */
    public class EntityMetadata {

        @SerializedName("entity_id")
        public int entityId;
        @SerializedName("entity_type")
        public String entityType;
        public String updatedAt;
        public AudibleItem data;

        public EntityMetadata(int entityId) {
            this.entityId = entityId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EntityMetadata that = (EntityMetadata) o;
            return entityId == that.entityId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(entityId);
        }

        @Override
        public String toString() {
            return "EntityMetadata{" +
                    "entityId=" + entityId +
                    ", entityType='" + entityType +
                    '}';
        }
    }
}
