/*
 * Holds one query node of a profile. Gson fills whichever keys appear: the and and or lists and
 * the single not entry hold nested CvcqlCondition objects, and there is one field for each
 * condition kind, such as has_visited, gender, periodic_pass_by or age. Several fields may be set
 * in one node, and any that are left out stay null. The two list getters differ from the rest:
 * when ListUtils.isNotEmpty rejects the stored list, they return a new ArrayList instead of the
 * field.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.ListUtils;

/**
 * Represents the query object in a profile
 */
public class CvcqlQuery implements Serializable {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = 799526763622072875L;

    /**
     * Nested conditions under the and key. Read them through getCvcqlAndList when an empty
     * fallback list is wanted instead of the raw field.
     */
    @SerializedName("and")
    public List<CvcqlCondition> cvcqlAndList;

    @SerializedName("or")
    public List<CvcqlCondition> cvcqlOrList;

    /**
     * A single condition, not a list, unlike and and or.
     */
    @SerializedName("not")
    public CvcqlCondition cvcqlNot;

    @SerializedName("has_visited")
    public CvcqlHasVisited hasVisited;

    @SerializedName("gender")
    public CvcqlGender gender;

    /**
     * The Java name is passBy but the value is read from periodic_pass_by.
     */
    @SerializedName("periodic_pass_by")
    public CvcqlPassBy passBy;

    @SerializedName("belongs_to")
    public CvcqlBelongsTo belongsTo;

    @SerializedName("acorn_code")
    public CvcqlAcornCode acornCode;

    @SerializedName("lives_in")
    public CvcqlLivesIn livesIn;

    /**
     * Read from time_spent_consuming; the Java name differs from the key.
     */
    @SerializedName("time_spent_consuming")
    public CvcqlConsumption consumption;

    @SerializedName("subscription")
    public CvcqlSubscription subscription;

    /**
     * Read from peripheral_device_name; the Java name differs from the key.
     */
    @SerializedName("peripheral_device_name")
    public CvcqlPeripheral peripheral;

    @SerializedName("preferred_language")
    public CvcqlPreferredLanguage preferredLanguage;

    @SerializedName("age")
    public CvcqlAge age;

    public CvcqlAcornCode getAcornCode() {
        return acornCode;
    }

    public CvcqlAge getAge() {
        return age;
    }

    public CvcqlBelongsTo getBelongsTo() {
        return belongsTo;
    }

    public CvcqlConsumption getConsumption() {
        return consumption;
    }

    public List<CvcqlCondition> getCvcqlAndList() {
        // Returns the stored list when ListUtils.isNotEmpty accepts it, otherwise a new empty
        // ArrayList on each call. Items added to that fallback list are not stored back into
        // cvcqlAndList.
        return ListUtils.isNotEmpty(cvcqlAndList) ? cvcqlAndList : new ArrayList<CvcqlCondition>();
    }

    public CvcqlCondition getCvcqlNot() {
        return cvcqlNot;
    }

    public List<CvcqlCondition> getCvcqlOrList() {
        // Same fallback as getCvcqlAndList, applied to the or list.
        return ListUtils.isNotEmpty(cvcqlOrList) ? cvcqlOrList : new ArrayList<CvcqlCondition>();
    }

    public CvcqlGender getGender() {
        return gender;
    }

    public CvcqlHasVisited getHasVisited() {
        return hasVisited;
    }

    public CvcqlLivesIn getLivesIn() {
        return livesIn;
    }

    public CvcqlPassBy getPassBy() {
        return passBy;
    }

    public CvcqlPeripheral getPeripheral() {
        return peripheral;
    }

    public CvcqlPreferredLanguage getPreferredLanguage() {
        return preferredLanguage;
    }

    public CvcqlSubscription getSubscription() {
        return subscription;
    }

    @Override
    public String toString() {
        // The and and or lists print as the text null whenever ListUtils.isNotEmpty is false,
        // including for an empty list; otherwise each condition's toString is joined with commas.
        return "CvcqlQuery{" +
            "cvcqlAndList=" + (ListUtils.isNotEmpty(cvcqlAndList) ? TextUtils.join(",", cvcqlAndList) : "null") +
            ", cvcqlOrList=" + (ListUtils.isNotEmpty(cvcqlOrList) ? TextUtils.join(",", cvcqlOrList) : "null") +
            ", cvcqlNot=" + cvcqlNot +
            ", hasVisited=" + hasVisited +
            ", gender=" + gender +
            ", passBy=" + passBy +
            ", belongsTo=" + belongsTo +
            ", acornCode=" + acornCode +
            ", livesIn=" + livesIn +
            ", consumption=" + consumption +
            ", subscription=" + subscription +
            ", peripheral=" + peripheral +
            ", preferredLanguage=" + preferredLanguage +
            ", age=" + age +
            '}';
    }

}
