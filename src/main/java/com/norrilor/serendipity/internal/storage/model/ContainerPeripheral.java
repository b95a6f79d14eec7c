package com.norrilor.serendipity.internal.storage.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.util.DateUtils;

/**
 * ContainerPeripheral Model
 */
@SuppressWarnings("WeakerAccess")
public class ContainerPeripheral implements Serializable {
    /**
     * Fixed for serialization compatibility of stored peripherals.
     */
    private static final long serialVersionUID = 2798805350354236743L;

    /**
     * Name of the device
     */
    @SerializedName("name")
    private String name;

    /**
     * Description of the device
     */
    @SerializedName("description")
    private String description;

    /**
     * Type of the connection
     */
    @SerializedName("type")
    private String type;

    /**
     * Device Class of the peripheral
     */
    @SerializedName("device_class")
    private String deviceClass;

    /**
     * The JSON key is "device_sub_class"; renaming the field is harmless while this annotation
     * stays.
     */
    @SerializedName("device_sub_class")
    private String deviceSubClass;

    /**
     * Set by the constructor as the origin of the scan.
     */
    @SerializedName("origin")
    private String origin;

    /**
     * Direction in which the peripheral is connected / disconnected
     */
    @SerializedName("direction")
    private String direction;

    /**
     * Timestamp in which the peripheral was scanned
     */
    @SerializedName("timestamp")
    private long timestamp;

    /**
     * Timestamp offset for the scanned peripheral
     */
    @SerializedName("offset")
    private long offset;

    /**
     * Public constructors
     */
    public ContainerPeripheral() {
    }

    /**
     * Public constructors with parameters
     *
     * @param name            Name of the Peripheral
     * @param type            Type of the Peripheral
     * @param deviceClass     Device Class of the Peripheral
     * @param deviceSubClass  Device Sub Class of the Peripheral
     * @param origin          Origin of the Scan
     * @param direction       Direction of the Scan
     * @param timestamp       Timestamp of the Scan
     * @param timestampOffset Timestamp Offset of the Scan
     */
    public ContainerPeripheral(String name,
                               String type,
                               String deviceClass,
                               String deviceSubClass,
                               String origin,
                               String direction,
                               long timestamp,
                               long timestampOffset) {
        this.name = name;
        this.type = type;
        this.deviceClass = deviceClass;
        this.deviceSubClass = deviceSubClass;
        this.origin = origin;
        this.direction = direction;
        this.timestamp = timestamp;
        this.offset = timestampOffset;
    }


    /**
     * Equality compares hashCode, which is the name's hash alone, so two peripherals with the same
     * name are equal whatever their other fields. Different names are never equal.
     */
    @Override
    public boolean equals(Object anthr) {
        if (!(anthr instanceof ContainerPeripheral)) {
            return false;
        }
        // Any anthr of this type reaches here; two null names count as equal.
        String otherName = ((ContainerPeripheral) anthr).getName();
        return name == null ? otherName == null : name.equals(otherName);
    }


    public String getDescription() {
      return description;
    }

    public String getDeviceClass() {
      return deviceClass;
    }

    public String getDeviceSubClass() {
      return deviceSubClass;
    }

    public String getDirection() {
      return direction;
    }

    public String getName() {
      return name;
    }

    public long getOffset() {
      return offset;
    }

    public String getOrigin() {
      return origin;
    }

    public long getTimestamp() {
      return timestamp;
    }

    public String getType() {
      return type;
    }

    /**
     * Must stay consistent with equals above, since both depend only on name. It returns 0
     * when name is null, as after the no-arg constructor.
     */
    @Override
    public int hashCode() {
      return name == null ? 0 : name.hashCode();
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public void setDeviceClass(String deviceClass) {
      this.deviceClass = deviceClass;
    }

    public void setDeviceSubClass(String deviceSubClass) {
      this.deviceSubClass = deviceSubClass;
    }

    public void setDirection(String direction) {
      this.direction = direction;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setOffset(long offset) {
      this.offset = offset;
    }

    public void setOrigin(String origin) {
      this.origin = origin;
    }

    public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
    }

    public void setType(String type) {
      this.type = type;
    }

    @Override
    public String toString() {
        // description is never set by the parameterised constructor, so it prints null unless
        // setDescription was called.
        return "ContainerPeripheral{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", deviceClass='" + deviceClass + '\'' +
                ", deviceSubClass='" + deviceSubClass + '\'' +
                ", origin='" + origin + '\'' +
                ", direction='" + direction + '\'' +
                ", timestamp=" + DateUtils.formatWithOffset(timestamp, offset) +
                ", offset=" + offset +
                ", description=" + description + "}";
    }
}
