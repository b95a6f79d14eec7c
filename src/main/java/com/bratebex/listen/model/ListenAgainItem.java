/*
 * Gson-mapped record of one listen-again schedule entry. Each @SerializedName gives the exact JSON
 * key, PascalCase for every field except mediaUrl, so renaming a Java field is harmless but
 * changing an annotation breaks the mapping. toString shows only the title and the media URL.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class ListenAgainItem {

	@SerializedName("ScheduleId")
	public int scheduleId;

	@SerializedName("ShowId")
	public int showId;

	@SerializedName("ScheduleTitle")
	public String scheduleTitle;

	@SerializedName("ScheduleExpiresAt")
	public String scheduleExpiresAt;

	@SerializedName("ScheduleDescription")
	public String scheduleDescription;

	@SerializedName("ScheduleImageUrl")
	public String scheduleImageUrl;

	@SerializedName("ScheduleLargeImageUrl")
	public String scheduleLargeImageUrl;

	@SerializedName("ScheduleWideImageUrl")
	public String scheduleWideImageUrl;

	@SerializedName("mediaUrl")
	public String mediaUrl;

	@SerializedName("ScheduleStationCode")
	public String scheduleStationCode;
	
	@Override
	public String toString() {
		return "ListenAgainItem{" +
				"scheduleTitle='" + scheduleTitle + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                '}';
	}

}
