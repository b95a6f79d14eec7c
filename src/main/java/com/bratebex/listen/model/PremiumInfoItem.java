/*
 * Plain Gson model for the premium offer JSON, with each public field filled from the key in its
 * SerializedName annotation; absent keys leave Strings null and premiumId 0. The fields fall into
 * groups: header and benefit texts, conversion screen content with six benefit slots, conversion
 * button texts, confirmation texts, and multi-offer trial texts. PremiumInfoFeed reads the
 * conversion and confirmation fields, while getAccessibilityText fills a template from the header
 * and benefit fields.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class PremiumInfoItem {

    /**
     * Stays 0 when the JSON has no PremiumId key, and getPremiumId returns it unchanged.
     */
    @SerializedName("PremiumId")
    public int premiumId;

    @SerializedName("PremiumPrice")
    public String premiumPrice;
    @SerializedName("PremiumHeader")
    public String premiumHeader;
    @SerializedName("PremiumHeaderGeneric")
    public String premiumHeaderGeneric;
    @SerializedName("PremiumHeaderShows")
    public String premiumHeaderShows;
    @SerializedName("PremiumHeaderStations")
    public String premiumHeaderStations;
    @SerializedName("PremiumHeaderDownload")
    public String premiumHeaderDownload;
    @SerializedName("PremiumHeaderSkips")
    public String premiumHeaderSkips;
    /**
     * Only five benefit strings exist here, matching the #BENEFIT1# to #BENEFIT5# placeholders in
     * getAccessibilityText, while the conversion group below has six slots.
     */
    @SerializedName("PremiumBenefit1")
    public String premiumBenefit1;
    @SerializedName("PremiumBenefit2")
    public String premiumBenefit2;
    @SerializedName("PremiumBenefit3")
    public String premiumBenefit3;
    @SerializedName("PremiumBenefit4")
    public String premiumBenefit4;
    @SerializedName("PremiumBenefit5")
    public String premiumBenefit5;
    @SerializedName("PremiumFooter")
    public String premiumFooter;
    @SerializedName("PremiumButtonActivate")
    public String premiumButtonActivate;
    @SerializedName("PremiumButtonDismiss")
    public String premiumButtonDismiss;
    @SerializedName("PremiumButtonTrial")
    public String premiumButtonTrial;

    @SerializedName("PremiumConversionTitle")
    public String premiumConversionTitle;
    /**
     * PremiumInfoFeed hands this out only when it starts with http.
     */
    @SerializedName("PremiumConversionHeroImageUrl")
    public String premiumConversionHeroImageUrl;
    /**
     * Each slot is a title, description and image URL triple, and PremiumInfoFeed skips a slot
     * whose title is null or empty.
     */
    @SerializedName("PremiumConversionBenefit1Title")
    public String premiumConversionBenefit1Title;
    @SerializedName("PremiumConversionBenefit1Description")
    public String premiumConversionBenefit1Description;
    @SerializedName("PremiumConversionBenefit1ImageUrl")
    public String premiumConversionBenefit1ImageUrl;
    @SerializedName("PremiumConversionBenefit2Title")
    public String premiumConversionBenefit2Title;
    @SerializedName("PremiumConversionBenefit2Description")
    public String premiumConversionBenefit2Description;
    @SerializedName("PremiumConversionBenefit2ImageUrl")
    public String premiumConversionBenefit2ImageUrl;
    @SerializedName("PremiumConversionBenefit3Title")
    public String premiumConversionBenefit3Title;
    @SerializedName("PremiumConversionBenefit3Description")
    public String premiumConversionBenefit3Description;
    @SerializedName("PremiumConversionBenefit3ImageUrl")
    public String premiumConversionBenefit3ImageUrl;
    @SerializedName("PremiumConversionBenefit4Title")
    public String premiumConversionBenefit4Title;
    @SerializedName("PremiumConversionBenefit4Description")
    public String premiumConversionBenefit4Description;
    @SerializedName("PremiumConversionBenefit4ImageUrl")
    public String premiumConversionBenefit4ImageUrl;
    @SerializedName("PremiumConversionBenefit5Title")
    public String premiumConversionBenefit5Title;
    @SerializedName("PremiumConversionBenefit5Description")
    public String premiumConversionBenefit5Description;
    @SerializedName("PremiumConversionBenefit5ImageUrl")
    public String premiumConversionBenefit5ImageUrl;
    @SerializedName("PremiumConversionBenefit6Title")
    public String premiumConversionBenefit6Title;
    @SerializedName("PremiumConversionBenefit6Description")
    public String premiumConversionBenefit6Description;
    @SerializedName("PremiumConversionBenefit6ImageUrl")
    public String premiumConversionBenefit6ImageUrl;

    @SerializedName("PremiumConversionButtonActivationText")
    public String premiumConversionButtonActivationText;
    @SerializedName("PremiumConversionButtonDismissText")
    public String premiumConversionButtonDismissText;
    @SerializedName("PremiumConversionButtonSupportText")
    public String premiumConversionButtonSupportText;
    @SerializedName("PremiumConversionButtonTrialText")
    public String premiumConversionButtonTrialText;

    @SerializedName("PremiumConfirmationTitle")
    public String premiumConfirmationTitle;
    @SerializedName("PremiumConfirmationDescription")
    public String premiumConfirmationDescription;
    @SerializedName("PremiumConfirmationButtonText")
    public String premiumConfirmationButtonText;

    @SerializedName("PremiumMultiOfferTrialUsedText")
    public String premiumMultiOfferTrialUsedText;
    @SerializedName("PremiumMultiOfferTrialNotUsedText")
    public String premiumMultiOfferTrialNotUsedText;


    public int getPremiumId(){
        return premiumId;
    }

    /**
     * Replaces every occurrence of each placeholder in text, and placeholders that are absent
     * leave it unchanged; for example '#HEADER#: #BENEFIT1#' with header 'Go premium' and
     * premiumBenefit1 'No ads' gives 'Go premium: No ads'. #FOOTER# is replaced by an empty
     * string, so premiumFooter is never inserted. text, header and premiumBenefit1 to
     * premiumBenefit5 must be non-null, since String.replace throws NullPointerException for a
     * null argument.
     */
    public String getAccessibilityText(String header, String text) {
        String newText = text.replace("#HEADER#", header);
        newText = newText.replace("#BENEFIT1#", premiumBenefit1);
        newText = newText.replace("#BENEFIT2#", premiumBenefit2);
        newText = newText.replace("#BENEFIT3#", premiumBenefit3);
        newText = newText.replace("#BENEFIT4#", premiumBenefit4);
        newText = newText.replace("#BENEFIT5#", premiumBenefit5);
        newText = newText.replace("#FOOTER#", "");
        return newText;
    }

    /**
     * Covers only the id, conversion title, hero image and first benefit slot, which is what
     * PremiumInfoFeed logs after each parse.
     */
    @Override
    public String toString() {
        return "PremiumInfoItem{" +
                "premiumId=" + premiumId +
                ", premiumConversionTitle='" + premiumConversionTitle + '\'' +
                ", premiumConversionHeroImageUrl='" + premiumConversionHeroImageUrl + '\'' +
                ", premiumConversionBenefit1Title='" + premiumConversionBenefit1Title + '\'' +
                ", premiumConversionBenefit1Description='" + premiumConversionBenefit1Description + '\'' +
                ", premiumConversionBenefit1ImageUrl='" + premiumConversionBenefit1ImageUrl + '\'' +
                '}';
    }
}
