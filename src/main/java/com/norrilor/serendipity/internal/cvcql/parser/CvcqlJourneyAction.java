/*
 * Holds a direction and a set id as plain strings from the direction and set_id keys, with getters
 * and setters and no validation.
 */
package com.norrilor.serendipity.internal.cvcql.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Journey action holding a direction and a set id
 */
public class CvcqlJourneyAction implements Serializable {
    private static final long serialVersionUID = -478244794621595253L;

    @SerializedName("direction")
    public String direction;
    @SerializedName("set_id")
    public String setId;

    public String getDirection() {
        return direction;
    }

    public String getSetId() {
        return setId;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }


    @Override
    public String toString() {
        // Values are printed without quotes, so an absent value and the text null look the same.
        return "CvcqlJourneyAction{" +
                "direction=" + direction +
                ", setId=" + setId +
                '}';
    }
}
