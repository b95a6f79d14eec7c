/*
 * Gson model for one box set episode; each field maps to a PascalCase JSON key through
 * @SerializedName. toString shows only the title and the media URL.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class BoxSetEpisodeItem {

	@SerializedName("BoxSetEpisodeId")
	public int boxSetEpisodeId;

	@SerializedName("BoxSetId")
	public int boxSetId;

	@SerializedName("BoxSetEpisodeType")
	public String boxSetEpisodeType;

	@SerializedName("BoxSetEpisodeTitle")
	public String boxSetEpisodeTitle;

	@SerializedName("BoxSetEpisodeDescription")
	public String boxSetEpisodeDescription;

	@SerializedName("BoxSetEpisodeImageThumbnailUrl")
	public String boxSetEpisodeImageThumbnailUrl;

	@SerializedName("BoxSetEpisodeWideImageUrl")
	public String boxSetEpisodeWideImageUrl;

	@SerializedName("BoxSetEpisodeMediaUrl")
	public String boxSetEpisodeMediaUrl;

	/**
	 * The expiry date is kept as the raw JSON string and is not parsed here.
	 */
	@SerializedName("BoxSetEpisodeExpiryDate")
	public String boxSetEpisodeExpiryDate;

	@SerializedName("BoxSetEpisodeStationCode")
	public String boxSetEpisodeStationCode;

	/**
	 * Leaves out the ids, images and other fields to keep log output short.
	 */
	public String toString() {
		return "BoxSetEpisodeItem{" +
				"boxSetEpisodeTitle='" + boxSetEpisodeTitle + '\'' +
				", boxSetEpisodeMediaUrl='" + boxSetEpisodeMediaUrl + '\'' +
				'}';
	}
}
