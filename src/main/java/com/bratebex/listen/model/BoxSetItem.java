/*
 * Gson model for one box set, mapped from PascalCase JSON keys. If a key is missing, the ints stay
 * 0, boxSetAdultsOnly stays false and the strings stay null.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class BoxSetItem {

	@SerializedName("BoxSetId")
	public int boxSetId;

	@SerializedName("StationId")
	public int stationId;

	@SerializedName("BoxSetTitle")
	public String boxSetTitle;

	@SerializedName("BoxSetSubtitle")
	public String boxSetSubtitle;

	@SerializedName("BoxSetDescription")
	public String boxSetDescription;

	@SerializedName("BoxSetAdultsOnly")
	public boolean boxSetAdultsOnly;

	@SerializedName("StationCode")
	public String stationCode;

	@SerializedName("BoxSetImageUrl")
	public String boxSetImageUrl;

	@SerializedName("BoxSetWideImageUrl")
	public String boxSetWideImageUrl;

	/**
	 * Prints only the title and the subtitle.
	 */
	public String toString() {
		return "BoxSetItem{" +
				"boxSetTitle='" + boxSetTitle + '\'' +
				"boxSetSubtitle='" + boxSetSubtitle + '\'' +
				'}';
	}

}
