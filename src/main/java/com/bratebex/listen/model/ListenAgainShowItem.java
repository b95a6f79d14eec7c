/*
 * Gson-mapped record of one listen-again show, keyed by the PascalCase JSON names in its
 * annotations. showId stays 0 when its key is absent, and toString prints only the title.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class ListenAgainShowItem {

	@SerializedName("StationCode")
	public String stationCode;

	@SerializedName("ShowId")
	public int showId;

	@SerializedName("ShowTitle")
	public String showTitle;

	@SerializedName("ShowDescription")
	public String showDescription;

	@SerializedName("ShowImageUrl")
	public String showImageUrl;

	@SerializedName("ShowSquareImageUrl")
	public String showSquareImageUrl;

	@SerializedName("ShowWideImageUrl")
	public String showWideImageUrl;

	@Override
	public String toString() {
		return "ListenAgainShowItem{" +
				"showTitle='" + showTitle + "'}";
	}

}
