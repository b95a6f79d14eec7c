/*
 * Carries the content fields that BauerNielsen turns into the Nielsen metadata JSON. Builder holds
 * defaults and setter values, and build formats the two Date fields into strings with
 * DATE_TIME_FORMAT before calling the constructor. The constructor copies each builder field
 * except the raw Dates. clientId and progen are carried and printed by toString, but BauerNielsen
 * does not put them into the JSON.
 */
package com.renvolia.bauernielsen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
     This class can be used to return meta data for playable content
 */
public class ContentMetadata {

    /**
     * Follows DATE_TIME_FORMAT's layout and is used for either date when no Date is set.
     */
    private static final String DEFAULT_TIME_STAMP ="1970-01-0100:00:00";
    public String type;
    public boolean isAudio;
    public String assetId;
    public String program;
    public String title;
    public long length;
    public String airDateStr;
    public String scheduledEndDateStr;
    public boolean isfullepisode;
    public int adLoadType;
    /**
     * May be null; BauerNielsen then sends CUSTOM.
     */
    public ContentMetadata.StationType stationType;
    public String stationId;
    public String clientId;
    public String subBrand;
    public String progen;

    /**
     * The ordinal is what gets sent, CUSTOM 0 through OD 4, so reordering these constants changes
     * the reported values.
     */
    public enum StationType {
        CUSTOM,
        OTA1,
        OTA2,
        MULTI_CAST,
        OD,
    }

    public static class Builder {
        /**
         * One static formatter shared by every Builder, using the device's default locale.
         */
        private static SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_TIME_FORMAT, Locale.getDefault());
        private String type = Constants.TYPE_CONTENT;
        private boolean isAudio = true;
        private String assetId;
        private String program;
        private String title;
        /**
         * Defaults to 60*60*24 = 86400.
         */
        private long length = 60 * 60 * 24;
        /**
         * Replaced in build only when a non-null airDate was set.
         */
        private String airDateStr = DEFAULT_TIME_STAMP;
        private String scheduledEndDateStr = DEFAULT_TIME_STAMP;
        private Date airDate;
        private Date scheduledEndDate;
        private boolean isfullepisode;
        /**
         * Sent as the adloadtype value unless overridden.
         */
        private int adLoadType = 2;
        private ContentMetadata.StationType stationType;
        private String stationId;
        private String clientId;
        private String subBrand;
        private String progen;

        public ContentMetadata.Builder setType(String type) {
            this.type = type;
            return this;
        }

        public ContentMetadata.Builder setAudio(boolean isAudio) {
            this.isAudio = isAudio;
            return this;
        }

        public ContentMetadata.Builder setAssetId(String assetId) {
            this.assetId = assetId;
            return this;
        }

        public ContentMetadata.Builder setProgram(String program) {
            this.program = program;
            return this;
        }

        public ContentMetadata.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ContentMetadata.Builder setLength(long length) {
            this.length = length;
            return this;
        }

        /**
         * Stored as a Date and formatted only in build. Setting null later does not restore the
         * default if an earlier build already formatted a date.
         */
        public ContentMetadata.Builder setAirDate(Date airDate) {
            this.airDate = airDate;
            return this;
        }

        public ContentMetadata.Builder setScheduledEndDate(Date scheduledEndDate) {
            this.scheduledEndDate = scheduledEndDate;
            return this;
        }

        public ContentMetadata.Builder setIsfullepisode(boolean isfullepisode) {
            this.isfullepisode = isfullepisode;
            return this;
        }

        public ContentMetadata.Builder setAdLoadType(int adLoadType) {
            this.adLoadType = adLoadType;
            return this;
        }


        public ContentMetadata.Builder setStationType(final ContentMetadata.StationType stationType) {
            this.stationType = stationType;
            return this;
        }

        public ContentMetadata.Builder setStationId(final String stationId) {
            this.stationId = stationId;
            return this;
        }

        public ContentMetadata.Builder setClientId(final String clientId) {
            this.clientId = clientId;
            return this;
        }

        public ContentMetadata.Builder setSubBrand(final String subBrand) {
            this.subBrand = subBrand;
            return this;
        }

        public ContentMetadata.Builder setProgen(String progen) {
            this.progen = progen;
            return this;
        }

        /**
         * Each non-null Date overwrites its string on this builder, so a build with a 13:05 air
         * date puts "13:05:00" after the date digits with no separator.
         */
        public ContentMetadata build() {
            if (airDate != null) {
                this.airDateStr = sdf.format(airDate);
            }
            if (scheduledEndDate != null) {
                this.scheduledEndDateStr = sdf.format(scheduledEndDate);
            }
            return new ContentMetadata(this);
        }
    }

    /**
     * The Builder's private fields are read directly, so this constructor works only with a
     * Builder instance; the unformatted Dates stay behind.
     */
    public ContentMetadata(final ContentMetadata.Builder builder) {
        type = builder.type;
        isAudio = builder.isAudio;
        assetId = builder.assetId;
        program = builder.program;
        title = builder.title;
        length = builder.length;
        airDateStr = builder.airDateStr;
        scheduledEndDateStr = builder.scheduledEndDateStr;
        isfullepisode = builder.isfullepisode;
        adLoadType = builder.adLoadType;
        stationType =  builder.stationType;
        stationId = builder.stationId;
        clientId = builder.clientId;
        subBrand = builder.subBrand;
        progen = builder.progen;
    }

    /**
     * Prints every field, including clientId and progen, which the Nielsen JSON leaves out.
     */
    @Override
    public String toString() {
        return "ContentMetadata{" +
                "type='" + type + '\'' +
                ", isAudio='" + isAudio + '\'' +
                ", assetId='" + assetId + '\'' +
                ", program='" + program + '\'' +
                ", title='" + title + '\'' +
                ", length=" + length +
                ", airDateStr='" + airDateStr + '\'' +
                ", scheduledEndDateStr='" + scheduledEndDateStr + '\'' +
                ", isfullepisode=" + isfullepisode +
                ", adLoadType=" + adLoadType +
                ", stationType=" + stationType +
                ", stationId='" + stationId + '\'' +
                ", clientId='" + clientId + '\'' +
                ", subBrand='" + subBrand + '\'' +
                ", progen='" + progen + '\'' +
                '}';
    }
}
