/*
 * Holds the serializable data behind the migration screen: its status, title and text, target-app
 * details, store link and button text, plus two segment lists. MigrationManager fills it through
 * its setters and reads the status and both lists to decide whether the screen is hidden and
 * whether it may be skipped.
 */
package com.bratebex.listen.model.migration;

import java.io.Serializable;
import java.util.ArrayList;

public class MigrationItem implements Serializable {

    /**
     * Starts as STATUS_OFF, so MigrationManager.isOff returns true until setStatus receives a
     * non-null value.
     */
    public MigrationStatus status = MigrationStatus.STATUS_OFF;
    public String title;
    public String appIconUrl;
    public String appName;
    public String appPublisher;
    public String description;
    public String playStoreUrl;
    public String playStoreButtonText;
    /**
     * Both lists start empty rather than null, so add and contains work on them without null
     * checks.
     */
    public ArrayList<String> segmentsOn = new ArrayList<>();
    public ArrayList<String> segmentsSkip = new ArrayList<>();

    @Override
    public String toString() {
        return "MigrationItem{" +
                "status=" + status +
                ", title='" + title + '\'' +
                ", appIconUrl='" + appIconUrl + '\'' +
                ", appName='" + appName + '\'' +
                ", appPublisher='" + appPublisher + '\'' +
                ", playStoreUrl='" + playStoreUrl + '\'' +
                ", playStoreButtonText='" + playStoreButtonText + '\'' +
                ", segmentsOn=" + segmentsOn +
                ", segmentsSkip=" + segmentsSkip +
                '}';
    }
}
