package com.norrilor.serendipity.internal.storage.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson and Serializable model of a device's classification. lastUsed is a plain long whose unit is
 * set by callers.
 */
@SuppressWarnings("WeakerAccess")
public class ContainerClassification implements Serializable {

    /**
     * Changing this breaks reading of classifications serialized earlier.
     */
    private static final long serialVersionUID = -7267447313048214470L;

    /**
     * Classification Id of the User/Device
     */
    @SerializedName("classification_id")
    private String classificationId;

    /**
     * Postcode of the Device
     */
    @SerializedName("postcode")
    private String postcode;

    /**
     * Integer code Based on the ACORN Category
     */
    @SerializedName("acorn_code")
    private int acornCode;

    /**
     * ONS Code
     */
    @SerializedName("ons_code")
    private String onsCode;

    /**
     * Experian Code
     */
    @SerializedName("experianCode")
    private String experianCode;

    /**
     * Tile ID for the User's Location
     */
    @SerializedName("tileId")
    private String tileId;

    /**
     * Last Used timestamp
     */
    @SerializedName("lastUsed")
    private long lastUsed;

    /**
     * Nuts1(Level 1) Code
     */
    @SerializedName("NUTS1")
    private String nuts1;

    /**
     * Nuts2(Level 2) Code
     */
    @SerializedName("NUTS2")
    private String nuts2;

    /**
     * Nuts3(Level 3) Code
     */
    @SerializedName("NUTS3")
    private String nuts3;

    /**
     * Lau1(Level 1) Code
     */
    @SerializedName("LAU1")
    private String lau1;

    /**
     * lau2(Level 2) Code
     */
    @SerializedName("LAU2")
    private String lau2;

    /**
     * Overriding toString() method for printing debugging values
     *
     * @return String format
     */
    @Override
    public String toString() {
        // Fields are quoted except acornCode and lastUsed, so a null string shows as 'null' in
        // quotes.
        return "ContainerClassification{" +
                "classificationId='" + classificationId + '\'' +
                ", postcode='" + postcode + '\'' +
                ", acornCode=" + acornCode +
                ", onsCode='" + onsCode + '\'' +
                ", experianCode='" + experianCode + '\'' +
                ", tileId='" + tileId + '\'' +
                ", lastUsed=" + lastUsed +
                ", nuts1='" + nuts1 + '\'' +
                ", nuts2='" + nuts2 + '\'' +
                ", nuts3='" + nuts3 + '\'' +
                ", lau1='" + lau1 + '\'' +
                ", lau2='" + lau2 + '\'' +
                '}';
    }

    /**
     * Codes start as "" so a missing JSON key reads as empty. classificationId, postcode and
     * tileId stay null, and acornCode and lastUsed stay 0.
     */
    public ContainerClassification() {
        onsCode = "";
        experianCode = "";
        nuts1 = "";
        nuts2 = "";
        nuts3 = "";
        lau1 = "";
        lau2 = "";
    }

    /**
     * Constructor with parameters
     *
     * @param classificationId Classification Id of the User/Device
     * @param postcode         Postcode of the Device
     * @param acornCode        Integer code Based on the ACORN Category
     * @param onsCode          ONS Code
     * @param experianCode     Experian Code
     * @param tileId           Tile ID for the User's Location
     * @param lastUsed         Last Used timestamp
     * @param nuts1            Nuts1(Level 1) Code
     * @param nuts2            Nuts2(Level 2) Code
     * @param nuts3            Nuts3(Level 3) Code
     * @param lau1             Lau1(Level 1) Code
     * @param lau2             lau2(Level 2) Code
     */
    public ContainerClassification(
            String classificationId,
            String postcode,
            int acornCode,
            String onsCode,
            String experianCode,
            String tileId,
            long lastUsed,
            String nuts1,
            String nuts2,
            String nuts3,
            String lau1,
            String lau2) {
        // Values are stored as given with no checks, so null here overrides the "" defaults the
        // no-arg constructor sets.
        this.classificationId = classificationId;
        this.postcode = postcode;
        this.acornCode = acornCode;
        this.onsCode = onsCode;
        this.experianCode = experianCode;
        this.tileId = tileId;
        this.lastUsed = lastUsed;
        this.nuts1 = nuts1;
        this.nuts2 = nuts2;
        this.nuts3 = nuts3;
        this.lau1 = lau1;
        this.lau2 = lau2;
    }

    public int getAcornCode() {
      return acornCode;
    }

    public String getClassificationId() {
      return classificationId;
    }

    public String getExperianCode() {
      return experianCode;
    }

    public long getLastUsed() {
      return lastUsed;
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

    public String getOnsCode() {
      return onsCode;
    }

    public String getPostcode() {
      return postcode;
    }

    public String getTileId() {
      return tileId;
    }


    /**
     * Every field has a setter, so the object is fully mutable once built.
     */
    public void setAcornCode(int acornCode) {
      this.acornCode = acornCode;
    }

    public void setClassificationId(String classificationId) {
      this.classificationId = classificationId;
    }

    public void setExperianCode(String experianCode) {
      this.experianCode = experianCode;
    }

    public void setLastUsed(long lastUsed) {
      this.lastUsed = lastUsed;
    }

    public void setLau1(String lau1) {
      this.lau1 = lau1;
    }

    public void setLau2(String lau2) {
      this.lau2 = lau2;
    }

    public void setNuts1(String nuts1) {
      this.nuts1 = nuts1;
    }

    public void setNuts2(String nuts2) {
      this.nuts2 = nuts2;
    }

    public void setNuts3(String nuts3) {
      this.nuts3 = nuts3;
    }

    public void setOnsCode(String onsCode) {
      this.onsCode = onsCode;
    }

    public void setPostcode(String postcode) {
      this.postcode = postcode;
    }

    public void setTileId(String tileId) {
      this.tileId = tileId;
    }
}
