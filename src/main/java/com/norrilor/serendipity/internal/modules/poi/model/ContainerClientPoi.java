/*
 * Serializable, Gson-mapped record of a point of interest in a set, holding its coordinates, tile
 * id, name, a 12-character geohash and a last-used time. The eight-argument constructor stores
 * every value as given. The coordinate-based constructor copies latitude and longitude from a
 * PoiCoordinate and computes the geohash itself by repeatedly halving the longitude and latitude
 * ranges. Only lastUsed can change after construction.
 */
package com.norrilor.serendipity.internal.modules.poi.model;

import com.norrilor.serendipity.internal.servicelayer.serialisable.poi.PoiCoordinate;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.util.TileCalculator;

public class ContainerClientPoi implements Serializable {
  private static final long serialVersionUID = 1561420690580634784L;

  @SerializedName("setId") private String setId;
  @SerializedName("geohash") private String geohash;
  @SerializedName("lastUsed") private long lastUsed;
  @SerializedName("poiId") private String poiId;
  @SerializedName("latitude") private double latitude;
  @SerializedName("longitude") private double longitude;
  @SerializedName("geotileId") private String geotileId;
  @SerializedName("name") private String name;

  public ContainerClientPoi() {
  }

  /**
   * Takes poiId before name, the reverse of the coordinate-based constructor, and both are
   * Strings, so swapped arguments still compile.
   */
  public ContainerClientPoi(
          String setId,
          String poiId,
          String name,
          String geohash,
          double latitude,
          double longitude,
          String geotileId,
          long lastUsed) {

    this.geohash = geohash;
    this.setId = setId;
    this.poiId = poiId;
    this.lastUsed = lastUsed;
    this.name = name;
    this.latitude = latitude;
    this.longitude = longitude;
    this.geotileId = geotileId;

  }

  /**
   * poiCoordinate must not be null, since its getters are called at once; the geohash is always
   * derived here, never passed in.
   */
  public ContainerClientPoi(
          String setId,
          String name,
          String poiId,
          String geotileId,
          PoiCoordinate poiCoordinate,
          long lastUsed) {

    this.setId = setId;
    this.name = name;
    this.poiId = poiId;
    this.geotileId = geotileId;
    this.latitude = poiCoordinate.getLatitude();
    this.longitude = poiCoordinate.getLongitude();
    this.lastUsed = lastUsed;

    double lat = this.latitude;
    double lon = this.longitude;

    // bits counts the filled bits of the current character (0 to 4), even picks the axis the next
    // step halves (1 means longitude), and ch accumulates the character's bits.
    int bits = 0;
    int even = 1;
    int ch = 0;
    String geohash = "";

    double latMin = -90, latMax = 90;
    double lonMin = -180, lonMax = 180;
    double mid = 0.00;

    // Each pass halves one range, longitude first, and every fifth pass emits a character, so 12
    // characters take 60 passes: 30 halvings per axis.
    while (geohash.length() < 12) {
      if (even == 1) {
        // Adjust longitude
        mid = (lonMin + lonMax) / 2;
        // The strict comparison sends a value equal to mid to the lower half: longitude 10 against
        // mid 0 sets the bit and narrows to [0, 180], while longitude 0 clears it and narrows to
        // [-180, 0].
        if (lon > mid) {
          ch |= TileCalculator.BIT_MASKS[bits];
          lonMin = mid;
        } else {
          lonMax = mid;
        }
      } else {
        // Adjust latitude
        mid = (latMin + latMax) / 2;
        if (lat > mid) {
          ch |= TileCalculator.BIT_MASKS[bits];
          latMin = mid;
        } else {
          latMax = mid;
        }
      }

      even = (even == 1) ? 0 : 1;

      // After the fifth bit (bits == 4) the accumulated value indexes BASE32_CHARS, and both
      // counters reset for the next character.
      if (bits < 4) {
        bits++;
      } else {
        geohash += TileCalculator.BASE32_CHARS[ch];
        bits = 0;
        ch = 0;
      }
    }
    this.geohash = geohash;
  }

  public String getGeohash() {
    return geohash;
  }

  public String getGeotileId() {
    return geotileId;
  }

  public long getLastUsed() {
    return lastUsed;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public String getName() {
    return name;
  }

  public String getPoiId() {
    return poiId;
  }

  public String getSetId() {
    return setId;
  }

  public void setLastUsed(long lastUsed) {
    this.lastUsed = lastUsed;
  }

  @Override
  public String toString() {
    return "ContainerClientPoi{" +
            "setId='" + setId + '\'' +
            ", geohash='" + geohash + '\'' +
            ", poiId='" + poiId + '\'' +
            ", latitude=" + latitude +
            ", longitude=" + longitude +
            ", geotileId='" + geotileId + '\'' +
            ", name='" + name + '\'' +
            ", lastUsed=" + lastUsed + '}';
  }
}
