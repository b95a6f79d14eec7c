package com.renvolia.framework.model.okhttp3;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class TritonAdvert {

    private static final String TAG = "TritonAdvert";

    private String id;
    private ArrayList<TritonCompanion> companionAds = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<TritonCompanion> getCompanionAds() {
        return companionAds;
    }

    public void addCompanionAd(TritonCompanion companion) {
        companionAds.add(companion);
    }

    /**
     * Preference order: an HTML resource wins, then an iframe, otherwise the first companion;
     * among equals the last one seen wins. Null when there are none.
     */
    @SuppressWarnings("unused")
    public TritonCompanion getCompanionAd() {

        // get most appropriate companion
        TritonCompanion companion = null;
        for (TritonCompanion c : companionAds) {
            if (companion == null) {

                // always pick the first
                companion = c;
            }
            else if (c.getType() == TritonCompanion.Type.HTML_RESOURCE) {

                // always pick html resource if we find one
                companion = c;
            }
            else if (companion.getType() != TritonCompanion.Type.HTML_RESOURCE && c.getType() == TritonCompanion.Type.IFRAME_RESOURCE) {

                // always pick iframe resource if the currently picked is not the html resource
                companion = c;
            }
        }

        return companion;
    }

    /**
     * Same preference as above, limited to companions of exactly this size; null when none has it.
     */
    public TritonCompanion getCompanionAd(int width, int height) {

        // get most appropriate companion
        TritonCompanion companion = null;
        for (TritonCompanion c : companionAds) {
            if (companion == null && c.getWidth() == width && c.getHeight() == height) {

                // always pick the first
                companion = c;
            }
            else if (c.getWidth() == width && c.getHeight() == height && c.getType() == TritonCompanion.Type.HTML_RESOURCE) {

                // always pick html resource if we find one
                companion = c;
            }
            else if (c.getWidth() == width && c.getHeight() == height && companion.getType() != TritonCompanion.Type.HTML_RESOURCE && c.getType() == TritonCompanion.Type.IFRAME_RESOURCE) {

                // always pick iframe resource if the currently picked is not the html resource
                companion = c;
            }
        }

        return companion;
    }

    @Override
    public String toString() {
        return "TritonAdvert{" +
                "id='" + id + '\'' +
                ", companionAds=" + companionAds +
                '}';
    }
}
