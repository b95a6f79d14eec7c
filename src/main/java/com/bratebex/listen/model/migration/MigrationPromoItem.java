/*
 * Holds the serializable data for a migration promo: status, text, image URLs, promo link, button
 * labels, a display frequency and the segments the promo targets. MigrationPromoManager fills it
 * through its setters and reads title, frequency, segmentsOn and heroImageUrl when deciding
 * whether and how to show the promo.
 */
package com.bratebex.listen.model.migration;

import java.io.Serializable;
import java.util.ArrayList;

public class MigrationPromoItem implements Serializable {

    public MigrationStatus status = MigrationStatus.STATUS_OFF;
    public String title;
    public String description;
    public String iconImageUrl;
    public String imageUrl;
    public String heroImageUrl;
    public String promoUrl;
    public String promoButtonText;
    public String cancelButtonText;
    /**
     * The default of 1 makes every app start pass checkFrequency, because any count modulo 1 is 0.
     */
    public int frequency = 1;
    public ArrayList<String> segmentsOn = new ArrayList<>();

    @Override
    public String toString() {
        // frequency is not included in this text.
        return "MigrationPromoItem{" +
                "status=" + status +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", iconImageUrl='" + iconImageUrl + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", heroImageUrl='" + heroImageUrl + '\'' +
                ", promoUrl='" + promoUrl + '\'' +
                ", promoButtonText='" + promoButtonText + '\'' +
                ", cancelButtonText='" + cancelButtonText + '\'' +
                ", segmentsOn=" + segmentsOn +
                '}';
    }
}
