/*
 * Holds the metadata for one on-demand item: id, title, description, high- and low-quality URLs,
 * image URL, mime type (default audio/mpg) and Chromecast extras. An item can travel between
 * components as a Parcelable, where fields are written and read in one fixed order, and through
 * Java serialization, which skips the two transient fields. The parcel carries the Chromecast
 * remote URL and the custom metadata map but not the custom JSON data, so that value is lost when
 * an item is parcelled. Equality and hashing use only id, title, description and both URLs.
 */
package com.renvolia.framework.player;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class OnDemandItem implements Parcelable, Serializable {

	public String id = null;
	public String title = null;
	public String description = null;
	public String hqUrl = null;
	public String lqUrl = null;
	public String imageUrl = null;
	public String mimeType = "audio/mpg";
	public transient String remoteUrlForChromecast;
	public transient JSONObject chromecastCustomData;
	public HashMap<String, String> chromecastCustomMetadata;

	public OnDemandItem() {

	}

	/**
	 * Uses the one URL for both qualities. A null mimeType keeps the default, and id stays null,
	 * as in every constructor except the Parcel one.
	 */
	public OnDemandItem(final String title, final String description,
			final String hqUrl, final String imageUrl, String mimeType) {
		this.title = title;
		this.description = description;
		this.hqUrl = hqUrl;
		this.lqUrl = hqUrl;
		this.imageUrl = imageUrl;
		if (mimeType != null)
			this.mimeType = mimeType;
	}

	public OnDemandItem(final String title, final String description,
			final String hqUrl, final String lqUrl, final String imageUrl,
			final String mimeType) {
		this.title = title;
		this.description = description;
		this.hqUrl = hqUrl;
		this.lqUrl = lqUrl;
		this.imageUrl = imageUrl;
		if (mimeType != null)
			this.mimeType = mimeType;
	}

	public OnDemandItem(final String title, final String description,
			final String hqUrl, final String lqUrl, final String imageUrl,
			final String mimeType, final String remoteUrlForChromecast) {
		this.title = title;
		this.description = description;
		this.hqUrl = hqUrl;
		this.lqUrl = lqUrl;
		this.imageUrl = imageUrl;
		if (mimeType != null)
			this.mimeType = mimeType;
		if (remoteUrlForChromecast != null)
			this.remoteUrlForChromecast = remoteUrlForChromecast;
	}

	/**
	 * Field initializers run before readFromParcel, so the default mimeType is set first and then
	 * replaced by the parcel value.
	 */
	public OnDemandItem(Parcel in) {
		super();
		readFromParcel(in);
	}

	public JSONObject getChromecastCustomData() {
		return chromecastCustomData;
	}

	public void setChromecastCustomData(final JSONObject chromecastCustomData) {
		this.chromecastCustomData = chromecastCustomData;
	}

	public HashMap<String, String> getChromecastCustomMetadata() {
		return chromecastCustomMetadata;
	}

	public void setChromecastCustomMetadata(
			HashMap<String, String> chromecastCustomMetadata) {
		this.chromecastCustomMetadata = chromecastCustomMetadata;
	}

	/* Parcelable interface implementation */

	@Override
	public int describeContents() {
		// Zero tells Android that the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Read order must match writeToParcel exactly. A null mimeType stays null instead of the
	 * default.
	 */
	private void readFromParcel(Parcel in) {
		id = in.readString();
		title = in.readString();
		description = in.readString();
		hqUrl = in.readString();
		lqUrl = in.readString();
		mimeType = in.readString();
		remoteUrlForChromecast = in.readString();
		imageUrl = in.readString();
		// The unchecked cast relies on writeToParcel having written a HashMap of strings in this
		// slot.
		chromecastCustomMetadata = (HashMap<String, String>) in.readSerializable();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(hqUrl);
		dest.writeString(lqUrl);
		dest.writeString(mimeType);
		dest.writeString(remoteUrlForChromecast);
		dest.writeString(imageUrl);
		dest.writeSerializable(chromecastCustomMetadata);
	}

	/**
	 * Android looks this field up by the name CREATOR when rebuilding an item from a parcel;
	 * createFromParcel goes through the Parcel constructor.
	 */
	public static final Parcelable.Creator<OnDemandItem> CREATOR = new Parcelable.Creator<OnDemandItem>() {
		@Override
		public OnDemandItem[] newArray(int size) {
			return new OnDemandItem[size];
		}

		@Override
		public OnDemandItem createFromParcel(Parcel source) {
			return new OnDemandItem(source);
		}
	};

	/* Returns if this object is the same as the input */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// The exact class check means a subclass instance never equals a plain OnDemandItem.
		if (o == null || getClass() != o.getClass())
			return false;

		OnDemandItem that = (OnDemandItem) o;

		if (id != null ? !id.equals(that.id) : that.id != null)
			return false;
		if (title != null ? !title.equals(that.title) : that.title != null)
			return false;
		if (description != null ? !description.equals(that.description)
				: that.description != null)
			return false;
		if (hqUrl != null ? !hqUrl.equals(that.hqUrl) : that.hqUrl != null)
			return false;
		// Items that differ only in imageUrl, mimeType or Chromecast data compare equal.
		return lqUrl != null ? lqUrl.equals(that.lqUrl) : that.lqUrl == null;

	}

	/* Returns the hash code of this object */
	@Override
	public int hashCode() {
		// Combines the same five fields as equals, each multiplied in with 31, so equal items get
		// equal hashes; a null field adds 0.
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (hqUrl != null ? hqUrl.hashCode() : 0);
		result = 31 * result + (lqUrl != null ? lqUrl.hashCode() : 0);
		return result;
	}

}
