/*
 * Maps one tile of a JSON response: an id and the list of SeiPostcode entries in that tile.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.socioeconomic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SeiTile implements Serializable {

    private static final long serialVersionUID = 5865773817354496442L;

    @SerializedName("id")
    public String id;

    @SerializedName("postcodes")
    public List<SeiPostcode> postcodes;

    /**
     * Sets nothing, so id and postcodes stay null until Gson fills them. If the JSON lacks
     * "postcodes", getPostcodes returns null rather than an empty list.
     */
    public SeiTile() {
    }

    public String getId() {
      return id;
    }

    public List<SeiPostcode> getPostcodes() {
      return postcodes;
    }

    /**
     * Overridden toString method for Debugging
     *
     * @return ToString() string
     */
    @Override
    public String toString() {
        return "PoiTile{" +
                "id=" + id +
                ", postcodes='" + postcodes + '\'' +
                '}';
    }
}
