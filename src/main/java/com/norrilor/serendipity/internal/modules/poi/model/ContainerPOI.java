/*
 * Serializable, Gson-mapped record pairing a POI id with its geohash and last-used time; values
 * are set only by the three-argument constructor or by deserialisation through the empty one, and
 * are read through getters.
 */
package com.norrilor.serendipity.internal.modules.poi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContainerPOI implements Serializable {
  private static final long serialVersionUID = 9080150107449950707L;

  @SerializedName("geohash") private String geohash;
  @SerializedName("lastUsed") private long lastUsed;
  @SerializedName("poiId") private String poiId;

  public ContainerPOI() {
  }

  public ContainerPOI(String poiId, String geohash, long lastUsed) {
    this.geohash = geohash;
    this.poiId = poiId;
    this.lastUsed = lastUsed;
  }

  public String getGeohash() {
    return geohash;
  }

  public long getLastUsed() {
    return lastUsed;
  }

  public String getPoiId() {
    return poiId;
  }
}
