/*
 * Models one node of a condition tree read by Gson. Each JSON key fills one criterion field, and
 * the and, or and not keys hold further CvcqlCondition objects, so nesting of any depth is parsed
 * by the same class. A node can fill several criteria at once, and this class neither combines nor
 * evaluates them. The list getters return an empty list when children are missing, so code walking
 * the tree can iterate without null checks. Single children and criteria are returned as stored
 * and can be null.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.ListUtils;

public class CvcqlCondition implements Serializable {
    private static final long serialVersionUID = -1332653308531910993L;

    @SerializedName("belongs_to")
    public CvcqlBelongsTo belongsTo;
    @SerializedName("acorn_code")
    public CvcqlAcornCode acornCode;
    @SerializedName("lives_in")
    public CvcqlLivesIn livesIn;
    /**
     * Child conditions under the and key; Gson leaves this null when the key is absent, which
     * getCvcqlAndList hides from callers.
     */
    @SerializedName("and")
    public List<CvcqlCondition> cvcqlAndList;
    @SerializedName("or")
    public List<CvcqlCondition> cvcqlOrList;
    /**
     * A single nested condition under the not key, not a list, and null when the key is absent.
     */
    @SerializedName("not")
    public CvcqlCondition cvcqlNot;
    @SerializedName("has_visited")
    public CvcqlHasVisited hasVisited;
    @SerializedName("periodic_pass_by")
    public CvcqlPassBy passBy;
    @SerializedName("gender")
    public CvcqlGender gender;
    @SerializedName("subscription")
    public CvcqlSubscription subscription;
    @SerializedName("time_spent_consuming")
    public CvcqlConsumption consumption;
    @SerializedName("age")
    public CvcqlAge age;
    @SerializedName("peripheral_device_name")
    public CvcqlPeripheral peripheral;

    @SerializedName("preferred_language")
    public CvcqlPreferredLanguage preferredLanguage;

    /**
     * Default constructor
     */
    public CvcqlCondition() {
    }

    /**
     * Getters
     */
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
        // When ListUtils.isNotEmpty rejects the stored list, a new ArrayList is returned on each
        // call, so elements added to it are not kept. Otherwise the stored list itself is
        // returned, so changes made through it are kept.
        return ListUtils.isNotEmpty(cvcqlAndList) ? cvcqlAndList : new ArrayList<CvcqlCondition>();
    }

    public CvcqlCondition getCvcqlNot() {
        return cvcqlNot;
    }

    public List<CvcqlCondition> getCvcqlOrList() {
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
        String cvcqlHasVisitedString = hasVisited != null ? hasVisited.toString() : "null";
        String cvcqlPassByString = passBy != null ? passBy.toString() : "null";
        String cvcqlGenderString = gender != null ? gender.toString() : "null";
        String acornCodeGenderString = acornCode != null ? acornCode.toString() : "null";
        String belongsToString = belongsTo != null ? belongsTo.toString() : "null";
        // TextUtils.join calls toString on each child, so nested conditions print recursively; a
        // list that ListUtils.isNotEmpty rejects prints as null, the same as a missing one.
        String andList = ListUtils.isNotEmpty(cvcqlAndList) ? TextUtils.join(",", cvcqlAndList) : "null";
        String orList = ListUtils.isNotEmpty(cvcqlOrList) ? TextUtils.join(",", cvcqlOrList) : "null";
        String cvcqlNotString = cvcqlNot != null ? cvcqlNot.toString() : "null";
        String livesInString = livesIn != null ? livesIn.toString() : "null";
        String subscriptionString = subscription != null ? subscription.toString() : "null";
        String consumptionString = consumption != null ? consumption.toString() : "null";
        String ageString = age != null ? age.toString() : "null";

        // peripheral and preferredLanguage are concatenated directly, and string concatenation
        // already renders a null reference as null, so they need no guard.
        return "CvcqlCondition{" +
                "belongsTo=" + belongsToString +
                ", acornCode=" + acornCodeGenderString +
                ", livesIn=" + livesInString +
                ", cvcqlAndList=" + andList +
                ", cvcqlOrList=" + orList +
                ", cvcqlNot=" + cvcqlNotString +
                ", cvcqlHasVisited=" + cvcqlHasVisitedString +
                ", cvcqlPassBy=" + cvcqlPassByString +
                ", cvcqlGender=" + cvcqlGenderString +
                ", subscription=" + subscriptionString +
                ", consumption=" + consumptionString +
                ", age=" + ageString +
                ", peripheral=" + peripheral +
                ", preferredLanguage=" + preferredLanguage +
                '}';
    }
}
