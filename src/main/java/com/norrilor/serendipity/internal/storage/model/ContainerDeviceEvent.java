package com.norrilor.serendipity.internal.storage.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import app.util.DateUtils;

/**
 * Device Event Model Class
 */
public class ContainerDeviceEvent implements Serializable, Comparable<ContainerDeviceEvent> {

    /**
     * Fixed so saved events keep deserializing; bump it only when old data may be dropped.
     */
    private static final long serialVersionUID = 7198929472545144060L;


    /**
     * The battery health value
     */
    @SerializedName("battery_health")
    private final int batteryHealth;

    /**
     * The battery status
     */
    @SerializedName("battery_status")
    private final int batteryStatus;

    /**
     * The battery voltage
     */
    @SerializedName("battery_voltage")
    private final int batteryVoltage;

    /**
     * The battery percentage
     */
    @SerializedName("battery_percentage")
    private final int batteryPercentage;

    /**
     * The battery temperature
     */
    @SerializedName("battery_temperature")
    private final double batteryTemperature;

    /**
     * The timestamp of each events
     */
    @SerializedName("timestamp")
    private final long timestamp;

    /**
     * The timestamp offset of each events
     */
    @SerializedName("offset")
    private final long offset;

    /**
     * Orders by timestamp alone and is not consistent with equals, which is not overridden here.
     * Sorted sets would collapse events that share a timestamp.
     */
    @Override
    public int compareTo(final ContainerDeviceEvent event) {
        return Long.compare(timestamp, event.timestamp);
    }

    /**
     * Constructor to store the values into the variable
     *
     * @param batteryHealth      the battery health state
     * @param batteryStatus      the battery charge status state
     * @param batteryVoltage     the battery voltage value
     * @param batteryPercentage  the battery percentage value
     * @param batteryTemperature the battery temperature value
     * @param timestamp          the timestamp in milliseconds
     * @param offset             the timezone offset
     */
    public ContainerDeviceEvent(final int batteryHealth,
                                final int batteryStatus,
                                final int batteryVoltage,
                                final int batteryPercentage,
                                final double batteryTemperature,
                                final long timestamp,
                                final long offset) {
        // Values are stored as given; no range checks on percentage, voltage or temperature.
        this.batteryHealth = batteryHealth;
        this.batteryStatus = batteryStatus;
        this.batteryVoltage = batteryVoltage;
        this.batteryPercentage = batteryPercentage;
        this.batteryTemperature = batteryTemperature;

        // timestamp is in milliseconds; toString passes it to new Date, which expects epoch
        // milliseconds.
        this.timestamp = timestamp;
        this.offset = offset;
    }

    public int getBatteryHealth() {
      return batteryHealth;
    }

    public int getBatteryPercentage() {
      return batteryPercentage;
    }

    public int getBatteryStatus() {
      return batteryStatus;
    }

    public double getBatteryTemperature() {
      return batteryTemperature;
    }

    public int getBatteryVoltage() {
      return batteryVoltage;
    }

    public long getOffset() {
      return offset;
    }

    public long getTimestamp() {
      return timestamp;
    }

    /**
     * Overriding toString()
     * for the Format of how Application should
     * print debugging battery values
     *
     * @return String value of debugging battery values
     */
    @Override
    public String toString() {
        // The timestamp is formatted without applying offset, unlike the other models, so offset
        // is printed separately.
        return "ContainerDeviceEvent{" +
                "batteryHealth=" + batteryHealth +
                ", batteryStatus=" + batteryStatus +
                ", batteryVoltage=" + batteryVoltage +
                ", batteryPercentage=" + batteryPercentage +
                ", batteryTemperature=" + batteryTemperature +
                ", timestamp=" + DateUtils.ISO_DATE_TIME_OFFSET.format(new Date(timestamp)) +
                ", offset=" + offset +
                '}';
    }
}
