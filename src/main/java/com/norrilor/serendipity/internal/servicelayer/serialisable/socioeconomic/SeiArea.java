/*
 * Holds the five area codes (NUTS1 to NUTS3, LAU1, LAU2) for one postcode's geographies as read by
 * Gson. The SerializedName keys map the upper-case JSON names onto the lower-case fields, and the
 * class is also Java-serialisable. Values are only read back through getters, and toString is for
 * debugging.
 */
package com.norrilor.serendipity.internal.servicelayer.serialisable.socioeconomic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SeiArea implements Serializable {

    @SerializedName("NUTS1")
    private String nuts1;

    @SerializedName("NUTS2")
    private String nuts2;

    @SerializedName("NUTS3")
    private String nuts3;

    @SerializedName("LAU1")
    private String lau1;

    @SerializedName("LAU2")
    private String lau2;

    private static final long serialVersionUID = 3430287434603217291L;

    /**
     * Gson uses this constructor when one exists, so a key missing from the JSON leaves "" rather
     * than null. An explicit JSON null still overwrites it.
     */
    public SeiArea() {
        nuts1 = "";
        nuts2 = "";
        nuts3 = "";
        lau1 = "";
        lau2 = "";
    }

    public String getLau1() {
      return lau1;
    }

    public String getLau2() {
      return lau2;
    }

    public String getNuts1() {
      return nuts1;
    }

    public String getNuts2() {
      return nuts2;
    }

    public String getNuts3() {
      return nuts3;
    }

    /**
     * ToString method for Debugging
     *
     * @return ToString() string
     */
    @Override
    public String toString() {
        return "SeiArea{" +
                "nuts1='" + nuts1 + '\'' +
                ", nuts2='" + nuts2 + '\'' +
                ", nuts3='" + nuts3 + '\'' +
                ", lau1='" + lau1 + '\'' +
                ", lau2='" + lau2 + '\'' +
                '}';
    }
}
