package com.renvolia.framework.model.okhttp3;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An advert handed to AimAdvertActivity in its "ad" extra: an image, optionally with audio, or a
 * video, shown for a number of seconds and linking to a page.
 */
public class AimAdvert implements Parcelable {

    private String id;
    private String imageUrl;
    private String audioUrl;
    private String videoUrl;
    private String linkUrl;
    /**
     * Seconds, as text; null means the activity's default.
     */
    private String displayTime;

    protected AimAdvert(Parcel in) {
        id = in.readString();
        imageUrl = in.readString();
        audioUrl = in.readString();
        videoUrl = in.readString();
        linkUrl = in.readString();
        displayTime = in.readString();
    }

    public static final Creator<AimAdvert> CREATOR = new Creator<AimAdvert>() {
        @Override
        public AimAdvert createFromParcel(Parcel in) {
            return new AimAdvert(in);
        }

        @Override
        public AimAdvert[] newArray(int size) {
            return new AimAdvert[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(imageUrl);
        dest.writeString(audioUrl);
        dest.writeString(videoUrl);
        dest.writeString(linkUrl);
        dest.writeString(displayTime);
    }

    public String getId() {
        return id;
    }

    public boolean hasImage() {
        return imageUrl != null;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean hasAudio() {
        return audioUrl != null;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public boolean hasVideo() {
        return videoUrl != null;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getDisplayTime() {
        return displayTime;
    }
}
