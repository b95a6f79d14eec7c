// Stand-in for Play services cast's MediaMetadata (not served by any reachable registry): the
// getters and keys this project reads, plus the constructor, putString and addImage that anything
// building cast media needs. Strings by key and a list of images.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaMetadata {

    public static final int MEDIA_TYPE_GENERIC = 0;

    public static final String KEY_TITLE = "cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "cast.metadata.SUBTITLE";

    private final int mediaType;
    private final Map<String, String> strings = new HashMap<>();
    private final List<WebImage> images = new ArrayList<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public void putString(String key, String value) {
        strings.put(key, value);
    }

    public String getString(String key) {
        return strings.get(key);
    }

    public void addImage(WebImage image) {
        images.add(image);
    }

    public List<WebImage> getImages() {
        return images;
    }
}
