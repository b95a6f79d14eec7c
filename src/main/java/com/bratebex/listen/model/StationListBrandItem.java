/*
 * Carries one brand's code and name; Gson fills the two fields from the JSON keys BrandCode and
 * BrandName, and toString prints both.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class StationListBrandItem {

    @SerializedName(value = "BrandCode")
    public String brandCode;

    @SerializedName(value = "BrandName")
    public String brandName;

    @Override
    public String toString() {
        return "StationListBrandItem{" +
                "brandCode='" + brandCode + '\'' +
                ", brandName='" + brandName + '\'' +
                '}';
    }
}
