/*
 * Carries one stream's station id, name, description, high- and low-quality stream URLs and two
 * flags, and passes them between components as a Parcelable. The Parcel constructor reads the
 * fields in the same order writeToParcel writes them, so the two must change together. Each
 * boolean travels as one byte, 1 for true and 0 for false.
 */
package com.renvolia.framework.player;

import android.os.Parcel;
import android.os.Parcelable;

public class StreamInfo implements Parcelable {

	public StreamInfo() {
	}

	public StreamInfo(String stationId, String stationName, String stationDesc, String hqStream, String lqStream,
			boolean hq, boolean parseShoutcastMetaData) {
		this.stationId = stationId;
		this.stationName = stationName;
		this.stationDesc = stationDesc;
		this.hqStream = hqStream;
		this.lqStream = lqStream;
		this.hq = hq;
		this.parseShoutcastMetaData = parseShoutcastMetaData;
	}

	public StreamInfo(Parcel parcel) {
		this.stationId = parcel.readString();
		this.stationName = parcel.readString();
		this.stationDesc = parcel.readString();
		this.hqStream = parcel.readString();
		this.lqStream = parcel.readString();
		// Any nonzero byte reads as true.
		this.hq = parcel.readByte() == 0 ? false : true;
		this.parseShoutcastMetaData = parcel.readByte() == 0 ? false : true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(stationId);
		dest.writeString(stationName);
		dest.writeString(stationDesc);
		dest.writeString(hqStream);
		dest.writeString(lqStream);
		dest.writeByte((byte) (hq ? 1 : 0));
		dest.writeByte((byte) (parseShoutcastMetaData ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable uses this to rebuild single instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<StreamInfo> CREATOR = new Parcelable.Creator<StreamInfo>() {
		@Override
		public StreamInfo createFromParcel(Parcel parcel) {

			return new StreamInfo(parcel);
		}

		@Override
		public StreamInfo[] newArray(int size) {
			return new StreamInfo[size];
		}
	};

	public String stationId;
	public String stationName;
	public String stationDesc;
	public String hqStream;
	public String lqStream;
	public boolean hq;
	public boolean parseShoutcastMetaData;

}
