/*
 * Maps a promotional content block parsed by Gson, with snake_case keys bound through
 * SerializedName. From it, the class derives the row type, the feed and highlighted images, button
 * text and links, the icon, and which audience the block targets. Equality uses only title,
 * subtitle and url, so blocks that share those three count as the same in lists and sets even when
 * other fields differ.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Objects;

public class BlockItem {

    /**
     * Positions in buttons.data; getButtonUrl and getButtonText return null when the list is
     * shorter.
     */
    public static final int BUTTON1_IDX = 0;
    public static final int BUTTON2_IDX = 1;

    /**
     * Wrappers matching a nested object whose data array holds the buttons or images.
     */
    public static class ButtonsItem {
         public ArrayList<BlockButtonItem> data;
    }
    public static class ImagesItem {
         public ArrayList<BlockImageItem> data;
    }

    public String title;
    public String slug;
    public String url;
    public String subtitle;
    @SerializedName("is_premium_only")
    public boolean isPremiumOnly;
    private String targeting;                   // all_users, non_premium_users, premium_users
    @SerializedName("application_id")
    public String applicationId;
    public String status;
    public String type;                 // audio, video, etc...
    @SerializedName("published_at")
    public String publishedAt;
    @SerializedName("expires_at")
    public String expiresAt;
    @SerializedName("highlighted_until")
    public String highlightedUntil;

    public ButtonsItem buttons;
    public ImagesItem images;

    public boolean closed = false;

    @Override
    public String toString() {
        return "BlockItem{" + "title='" + title + '\'' + ", type='" + type + '\'' + '}';
    }

    public PageItemType getType() {
        // Any type containing "episode" or "listenagain" is an audio promo, e.g.
        // "podcast_episode"; all others, such as "video", are generic.
        return type.contains("episode") || type.contains("listenagain") ? PageItemType.PROMO_AUDIO : PageItemType.PROMO_GENERIC;
    }

    public String getImageUrl() {
        String feedImageUrl = null;
        if (images != null && images.data != null && images.data.size() > 0) {
            // type: "feed"
            for (BlockImageItem image : images.data) {
                // The first image is a fallback, and every "feed" image then overrides it, so the
                // last feed image wins; [highlighted A, feed B] gives B, and [highlighted A] alone
                // gives A.
                if (feedImageUrl == null || image.type.equals("feed")) {
                    feedImageUrl = image.url;
                }
            }
        }
        return feedImageUrl;
    }

    public String getHighlightedImageUrl() {
        String highlightedImageUrl = null;
        if (images != null && images.data != null && images.data.size() > 0) {
            // type: "highlighted"
            for (BlockImageItem image : images.data) {
                // Same rule with "highlighted": the first image is used unless a highlighted image
                // exists, and then the last highlighted one wins.
                if (highlightedImageUrl == null || image.type.equals("highlighted")) {
                    highlightedImageUrl = image.url;
                }
            }
        }
        return highlightedImageUrl;
    }

    public String getButtonUrl(int buttonIdx) {
        if (buttons != null && buttons.data != null && buttons.data.size() > buttonIdx) {
            return buttons.data.get(buttonIdx).url;
        }
        return null;
    }

    public String getButtonText(int buttonIdx) {
        if (buttons != null && buttons.data != null && buttons.data.size() > buttonIdx) {
            return buttons.data.get(buttonIdx).text;
        }
        return null;
    }

    public String getInfoText() {
        if (subtitle != null) {
            return subtitle.trim();
        }
        return null;
    }

    public
    boolean isPremiumBlock() {
        // A missing targeting counts only as non-premium, while all_users counts for both
        // audiences.
        return targeting != null && (targeting.equals("all_users") || targeting.equals("premium_users"));
    }

    public
    boolean isNonPremiumBlock() {
        return targeting == null || targeting.equals("all_users") || targeting.equals("non_premium_users");
    }

    public
    int getTypeImageResId() {
        if (type.equals("video")) {
            return R.drawable.video;
        }
        else if (type.equals("news")) {
            return R.drawable.news;
        }
        else if (type.equals("competition")) {
            return R.drawable.competition;
        }
        else if (type.equals("tickets")) {
            return R.drawable.tickets;
        }
        else if (type.equals("offer")) {
            return R.drawable.offer;
        }
        else if (type.equals("coming_up")) {
            return R.drawable.coming_up;
        }
        else {
            // Unknown types, including audio, use the audio icon.
            return R.drawable.audio;
        }
    }

    @Override
    public
    boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BlockItem blockItem = (BlockItem)o;
        return Objects.equals(title, blockItem.title) &&
            Objects.equals(subtitle, blockItem.subtitle) &&
            Objects.equals(url, blockItem.url);
    }

    @Override
    public
    int hashCode() {
        // Hashes the same three fields as equals, which keeps the two consistent.
        return Objects.hash(title, subtitle, url);
    }
}
