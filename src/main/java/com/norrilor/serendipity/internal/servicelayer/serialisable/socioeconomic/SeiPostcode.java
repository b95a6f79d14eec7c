/*
 * Maps one postcode entry of a JSON response through Gson. It holds the postcode, its numeric and
 * string classification codes, and a nested SeiArea read from "geographies". The fields are public
 * and are also exposed by getters.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.socioeconomic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SeiPostcode implements Serializable {

    @SerializedName("postcode")
    public String postcode;

    @SerializedName("acorn_code")
    public int acornCode;

    @SerializedName("ons_code")
    public String onsCode;

    @SerializedName("experianCode")
    public String experianCode;

    @SerializedName("geographies")
    public SeiArea seiArea;

    private static final long serialVersionUID = -3985547432448485989L;

    /**
     * Only onsCode and experianCode get "" defaults. If their keys are absent, postcode and
     * seiArea stay null and acornCode stays 0, so callers of getSeiArea must handle null.
     */
    public SeiPostcode() {
        onsCode = "";
        experianCode = "";
    }

    public int getAcornCode() {
      return acornCode;
    }

    public String getExperianCode() {
      return experianCode;
    }

    public String getOnsCode() {
      return onsCode;
    }

    public String getPostcode() {
      return postcode;
    }

    public SeiArea getSeiArea() {
      return seiArea;
    }

    @Override
    public String toString() {
        return "PoiPoint{" +
                "postcode='" + postcode + '\'' +
                ", acornCode=" + acornCode +
                ", onsCode=" + onsCode +
                ", experianCode=" + experianCode +
                ", seiArea=" + seiArea +
                '}';
    }
}
