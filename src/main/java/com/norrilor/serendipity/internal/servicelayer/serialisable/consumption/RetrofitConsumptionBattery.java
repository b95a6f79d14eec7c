package com.norrilor.serendipity.internal.servicelayer.serialisable.consumption;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One battery reading: a timestamp and a type as strings and an integer level, under the JSON keys
 * timestamp, type and level.
 */
public class RetrofitConsumptionBattery implements Serializable {

    private static final long serialVersionUID = -4057700947797819545L;

    @SerializedName("timestamp")
    public String timestamp;

    @SerializedName("type")
    public String type;

    @SerializedName("level")
    public int level;

    public RetrofitConsumptionBattery() {
    }

    /**
     * The parameter order (timestamp, level, type) differs from the field order; the two strings
     * can be swapped without a compile error.
     */
    public RetrofitConsumptionBattery(String timestamp, int level, String type) {
        this.timestamp = timestamp;
        this.type = type;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    /**
     * Every value is wrapped in single quotes, the int included: level 80 prints as level='80'.
     */
    @Override
    public String toString() {
        return "RetrofitConsumptionActivity{"
                + "timestamp='" + timestamp + '\''
                + ", type='" + type + '\''
                + ", level='" + level + '\''
                + '}';
    }
}
