package com.renvolia.framework.model.okhttp3;

import java.util.ArrayList;

/**
 * A companion ad of a Triton advert, as TritonContentHandler reads it from the VAST document.
 */
public class TritonCompanion {

    public enum Type {
        STATIC_RESOURCE,
        HTML_RESOURCE,
        IFRAME_RESOURCE
    }

    private int width;
    private int height;
    private Type type;
    private String data;
    private String clickThroughUrl;
    private ArrayList<String> trackingEvents = new ArrayList<>();

    /**
     * Width and height come as the Companion element's attribute text, e.g. "300" and "250".
     */
    public TritonCompanion(String width, String height) {
        this.width = Integer.parseInt(width);
        this.height = Integer.parseInt(height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Null until a resource element has been read.
     */
    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * The resource: an image URL, the HTML, or the iframe URL, as the type says.
     */
    public void setData(String data) {
        this.data = data;
    }

    public void setClickThroughUrl(String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    public void addTrackingEvent(String trackingEvent) {
        trackingEvents.add(trackingEvent);
    }

    @Override
    public String toString() {
        return "TritonCompanion{" +
                "width=" + width +
                ", height=" + height +
                ", type=" + type +
                ", data='" + data + '\'' +
                ", clickThroughUrl='" + clickThroughUrl + '\'' +
                ", trackingEvents=" + trackingEvents +
                '}';
    }
}
