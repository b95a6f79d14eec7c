/*
 * Groups four lists under the JSON keys consumption_entities, activities, battery and
 * connectivity_status into one payload. The fields are public and also have setters, so callers
 * can fill them directly, through the setters or through the constructor. Either way they write
 * the same fields. Each list is held by reference, and a key missing from the JSON leaves its list
 * null.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.consumption;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RetrofitConsumption implements Serializable {

    private static final long serialVersionUID = -4249428358939246806L;

    @SerializedName("consumption_entities")
    public List<RetrofitConsumptionEntity> consumptionEntities;

    /**
     * Declared as List<Object>, so Gson reading JSON fills it with its generic types: maps for
     * objects, lists for arrays, Double for numbers, String and Boolean. Java serialization of
     * this object writes each element, so elements must be Serializable.
     */
    @SerializedName("activities")
    public List<Object> activityList;

    @SerializedName("battery")
    public List<RetrofitConsumptionBattery> batteryList;

    @SerializedName("connectivity_status")
    public List<RetrofitConsumptionConnectivity> connectivityList;

    public RetrofitConsumption() {
    }

    /**
     * The constructor stores the given lists as they are; later changes to those lists show up in
     * this object.
     */
    public RetrofitConsumption(List<RetrofitConsumptionEntity> consumptionEntities, List<Object> activityList, List<RetrofitConsumptionBattery> batteryList, List<RetrofitConsumptionConnectivity> connectivityList) {
        this.consumptionEntities = consumptionEntities;
        this.activityList = activityList;
        this.batteryList = batteryList;
        this.connectivityList = connectivityList;
    }

    public List<Object> getActivityList() {
        return activityList;
    }

    public List<RetrofitConsumptionBattery> getBatteryList() {
        return batteryList;
    }

    public List<RetrofitConsumptionConnectivity> getConnectivityList() {
        return connectivityList;
    }

    public List<RetrofitConsumptionEntity> getConsumptionEntities() {
        return consumptionEntities;
    }

    public void setActivityList(List<Object> activityList) {
        this.activityList = activityList;
    }

    public void setBatteryList(List<RetrofitConsumptionBattery> batteryList) {
        this.batteryList = batteryList;
    }

    public void setConnectivityList(List<RetrofitConsumptionConnectivity> connectivityList) {
        this.connectivityList = connectivityList;
    }

    public void setConsumptionEntities(List<RetrofitConsumptionEntity> consumptionEntities) {
        this.consumptionEntities = consumptionEntities;
    }
}
