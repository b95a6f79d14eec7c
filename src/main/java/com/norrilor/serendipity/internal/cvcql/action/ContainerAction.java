/*
 * Holds one CVCQL profile action together with its delivery state, as a record that both Java
 * serialization and Gson can write out, with Gson's JSON keys taken from the SerializedName
 * annotations. Each of the two CvcqlProfileAction constructors copies identity and version fields
 * from the profile action and keeps a Gson JSON copy of the whole action in serialised. Each also
 * extracts the notification payload and stamps offset and receivedTimestamp from the clock. The
 * error constructor records an error code and time, while the content constructor records a
 * scheduled time and queue state. The payload delegates and getSerendipityNotification then turn
 * the stored payload into a SerendipityNotification.
 */
package com.norrilor.serendipity.internal.cvcql.action;

import android.graphics.Bitmap;

import com.norrilor.serendipity.api.notification.SerendipityNotification;
import com.norrilor.serendipity.api.notification.SerendipityNotificationButton;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlPayload;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfileAction;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.util.DateUtils;

public class ContainerAction implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes instances serialized under the
     * old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -4924945103523457952L;

    /**
     * Scheduled time in epoch milliseconds, which getSerendipityNotification turns into the
     * notification date; it stays 0, the epoch, when the error or id constructor is used.
     */
    @SerializedName("absolute_timestamp")
    private long absoluteTimestamp;
    @SerializedName("action_clicked")
    private boolean actionClicked;
    @SerializedName("action_dismissed")
    private boolean actionDismissed;
    @SerializedName("action_displayed")
    private boolean actionDisplayed;
    /**
     * Error code from the error constructor, or 0 unless setActionError changes it.
     */
    @SerializedName("action_error")
    private int actionError;
    @SerializedName("action_foreground")
    private boolean actionForeground;
    @SerializedName("action_id")
    private String actionId;
    @SerializedName("action_queued")
    private boolean actionQueued;
    @SerializedName("action_timestamp")
    private long actionTimestamp;
    @SerializedName("action_type")
    private CvcqlAction.Type actionType;
    @SerializedName("min_profile_version")
    private int minProfileVersion;
    /**
     * Public, like expires, so other code can read or write it directly as well as through the
     * accessors.
     */
    @SerializedName("action_version")
    public int actionVersion;
    @SerializedName("cvcql_version")
    private String cvcqlVersion;
    @SerializedName("error_timestamp")
    private long errorTimestamp;
    @SerializedName("expires")
    public long expires;
    /**
     * Milliseconds the default time zone was ahead of UTC at construction, daylight saving
     * included; for example 3600000 in a zone at UTC+1.
     */
    @SerializedName("offset")
    private long offset;
    /**
     * Gson JSON text of the entire CvcqlProfileAction this record was built from, kept as one
     * string alongside the fields extracted from it.
     */
    @SerializedName("serialised")
    private String serialised;

    @SerializedName("received_timestamp")
    private long receivedTimestamp;
    @SerializedName("profile_name")
    private String profileName;
    @SerializedName("cvcql_payload")
    private CvcqlPayload cvcqlPayload;
    /**
     * Marked transient, so neither Java serialization nor Gson, which skips transient fields by
     * default, stores it; after a round trip it is null until setBitmap is called again.
     */
    @SerializedName("bitmap")
    private transient Bitmap bitmap;

    /**
     * Minimum required constructor
     */
    public ContainerAction() {
    }

    /**
     * Getting general notification object for use elsewhere
     *
     * @return SerendipityNotification
     */
    public SerendipityNotification getSerendipityNotification() {
        // Every value here except the date is read through cvcqlPayload, so the payload must be
        // set; the id constructor leaves it null. The Calendar only converts the millisecond
        // timestamp into a Date for the same instant, so 0 yields the epoch.
        SerendipityNotification.Type notificationType = getNotificationType();
        long absoluteTimestamp = getAbsoluteTimestamp();
        SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(absoluteTimestamp);
        return new SerendipityNotification(
                notificationType,
                calendar.getTime(),
                getTitle(),
                getText(),
                getUri(),
                getButtons(),
                getImageUri()
        );
    }

    /**
     * Pretty print
     *
     * @return String
     */
    @Override
    public String toString() {
        // Timestamps print as ISO date-times rather than raw numbers, so an unset value of 0 shows
        // as the epoch instant; the bitmap is reduced to whether one is present.
        return "ContainerAction{" +
                "expires=" + DateUtils.ISO_DATE_TIME_OFFSET.format(new Date(expires)) +
                ", actionVersion=" + actionVersion +
                ", minProfileVersion=" + minProfileVersion +
                ", cvcqlVersion='" + cvcqlVersion + '\'' +
                ", actionId='" + actionId + '\'' +
                ", profileName='" + profileName + '\'' +
                ", absoluteTimestamp=" + absoluteTimestamp +
                ", offset=" + offset +
                ", actionType=" + actionType +
                ", serialised='" + serialised + '\'' +
                ", actionError=" + actionError +
                ", actionQueued=" + actionQueued +
                ", actionDisplayed=" + actionDisplayed +
                ", actionClicked=" + actionClicked +
                ", actionDismissed=" + actionDismissed +
                ", actionForeground=" + actionForeground +
                ", actionTimestamp=" + DateUtils.ISO_DATE_TIME_OFFSET.format(new Date(actionTimestamp)) +
                ", errorTimestamp=" + DateUtils.ISO_DATE_TIME_OFFSET.format(new Date(errorTimestamp)) +
                ", bitmap=" + (bitmap != null) +
                ", cvcqlPayload=" + cvcqlPayload +
                ", receivedTimestamp=" + DateUtils.ISO_DATE_TIME_OFFSET.format(new Date(receivedTimestamp)) +
                '}';
    }

    /**
     * Constructor for options for error states
     *
     * @param profileAction      CvcqlProfileAction
     * @param type               CvcqlAction.Type
     * @param actionError        int
     * @param errorTimestampMsec long
     */
    public ContainerAction(CvcqlProfileAction profileAction, CvcqlAction.Type type, int actionError, long errorTimestampMsec) {
        // A null profile name is stored as an empty string, so getProfileName and toString never
        // yield null from this constructor.
        profileName = profileAction.getProfileName() != null ? profileAction.getProfileName() : "";
        cvcqlVersion = profileAction.getCvcqlVersion();
        minProfileVersion = profileAction.getMinProfileVersion();
        actionVersion = profileAction.getActionVersion();
        actionId = profileAction.getActionId();
        // Expiry arrives in the profile action as text and is turned into a long by
        // DateUtils.parseLocalDateTime.
        expires = DateUtils.parseLocalDateTime(profileAction.getExpires());
        // Only this constructor fills actionError and errorTimestamp; absoluteTimestamp,
        // actionTimestamp and every state flag stay at their defaults of 0 and false.
        this.actionError = actionError;
        this.errorTimestamp = errorTimestampMsec;
        // The offset is taken at the current instant, so it reflects the daylight saving in force
        // at construction, not at the scheduled time.
        offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        this.actionType = type;
        this.serialised = new Gson().toJson(profileAction, CvcqlProfileAction.class);
        // Requires the profile action to carry a notification; its payload later backs getTitle,
        // getText, getUri, getButtons, getImageUri and getNotificationType.
        cvcqlPayload = profileAction.getCvcqlNotification().getPayload();
        receivedTimestamp = System.currentTimeMillis();
    }

    /**
     * Constructor for content and state
     *
     * @param profileAction      CvcqlProfileAction
     * @param type               CvcqlAction.Type
     * @param absoluteTimestamp  long
     * @param actionQueued       boolean
     * @param actionTimestampMsec long
     */
    public ContainerAction(CvcqlProfileAction profileAction, CvcqlAction.Type type,
                           long absoluteTimestamp,
                           boolean actionQueued, long actionTimestampMsec) {
        profileName = profileAction.getProfileName() != null ? profileAction.getProfileName() : "";
        cvcqlVersion = profileAction.getCvcqlVersion();
        minProfileVersion = profileAction.getMinProfileVersion();
        actionVersion = profileAction.getActionVersion();
        actionId = profileAction.getActionId();
        expires = DateUtils.parseLocalDateTime(profileAction.getExpires());
        // This constructor fills absoluteTimestamp, actionQueued and actionTimestamp instead,
        // leaving actionError and errorTimestamp at 0.
        this.absoluteTimestamp = absoluteTimestamp;
        offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        this.actionType = type;
        this.serialised = new Gson().toJson(profileAction, CvcqlProfileAction.class);
        cvcqlPayload = profileAction.getCvcqlNotification().getPayload();
        this.actionQueued = actionQueued;
        this.actionTimestamp = actionTimestampMsec;
        receivedTimestamp = System.currentTimeMillis();
    }

    /**
     * Constructor for identifying the action
     *
     * @param id String
     */
    public ContainerAction(String id) {
        // Builds a record with no payload: both versions are 1, the type is UNKNOWN, serialised is
        // empty, and expires and both timestamps take the current time.
        profileName = "";
        cvcqlVersion = "cvcql_version";
        minProfileVersion = 1;
        actionVersion = 1;
        actionId = id;
        expires = System.currentTimeMillis();
        absoluteTimestamp = 0L;
        SimpleDateFormat dateFormat = DateUtils.DATE_FORMAT;
        offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        actionType = CvcqlAction.Type.UNKNOWN;
        serialised = "";
        cvcqlPayload = null;
        actionTimestamp = System.currentTimeMillis();
        receivedTimestamp = System.currentTimeMillis();
        // Marks the action as queued, displayed and clicked all at once, while dismissed and
        // foreground stay false.
        actionQueued = true;
        actionDisplayed = true;
        actionClicked = true;
    }

    /**
     * Getters and setters
     */
    public long getAbsoluteTimestamp() {
        return absoluteTimestamp;
    }

    public int getActionError() {
        return actionError;
    }

    public String getActionId() {
        return actionId;
    }

    public long getActionTimestamp() {
        return actionTimestamp;
    }

    public CvcqlAction.Type getActionType() {
        return actionType;
    }

    public int getActionVersion() {
        return actionVersion;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * This and the other payload delegates read through cvcqlPayload, so it must be set first by a
     * profile-action constructor or by setCvcqlPayload.
     */
    public List<SerendipityNotificationButton> getButtons() {
        return cvcqlPayload.getSerendipityNotificationButtons();
    }

    public CvcqlPayload getCvcqlPayload() {
        return cvcqlPayload;
    }

    public String getCvcqlVersion() {
        return cvcqlVersion;
    }

    public long getErrorTimestamp() {
        return errorTimestamp;
    }

    public long getExpires() {
        return expires;
    }

    public String getImageUri() {
        return cvcqlPayload.getImageUri();
    }

    public int getMinProfileVersion() {
        return minProfileVersion;
    }

    public SerendipityNotification.Type getNotificationType() {
        return cvcqlPayload.getNotificationType();
    }

    public long getOffset() {
        return offset;
    }

    public String getProfileName() {
        return profileName;
    }

    public long getReceivedTimestamp() {
        return receivedTimestamp;
    }

    public String getSerialised() {
        return serialised;
    }

    public String getText() {
        return cvcqlPayload.getMessage();
    }

    public String getTitle() {
        return cvcqlPayload.getTitle();
    }

    public String getUri() {
        return cvcqlPayload.getUri();
    }

    public boolean isActionClicked() {
        return actionClicked;
    }

    public boolean isActionDismissed() {
        return actionDismissed;
    }

    public boolean isActionDisplayed() {
        return actionDisplayed;
    }

    public boolean isActionForeground() {
        return actionForeground;
    }

    public boolean isActionQueued() {
        return actionQueued;
    }

    public void setAbsoluteTimestamp(long absoluteTimestamp) {
        this.absoluteTimestamp = absoluteTimestamp;
    }

    public void setActionClicked(boolean actionClicked) {
        this.actionClicked = actionClicked;
    }

    public void setActionDismissed(boolean actionDismissed) {
        this.actionDismissed = actionDismissed;
    }

    public void setActionDisplayed(boolean actionDisplayed) {
        this.actionDisplayed = actionDisplayed;
    }

    public void setActionError(int actionError) {
        this.actionError = actionError;
    }

    public void setActionForeground(boolean actionForeground) {
        this.actionForeground = actionForeground;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setActionQueued(boolean actionQueued) {
        this.actionQueued = actionQueued;
    }

    public void setActionTimestamp(long actionTimestamp) {
        this.actionTimestamp = actionTimestamp;
    }

    public void setActionType(CvcqlAction.Type actionType) {
        this.actionType = actionType;
    }

    public void setActionVersion(int actionVersion) {
        this.actionVersion = actionVersion;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCvcqlPayload(CvcqlPayload cvcqlPayload) {
        this.cvcqlPayload = cvcqlPayload;
    }

    public void setCvcqlVersion(String cvcqlVersion) {
        this.cvcqlVersion = cvcqlVersion;
    }

    public void setErrorTimestamp(long errorTimestamp) {
        this.errorTimestamp = errorTimestamp;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public void setMinProfileVersion(int minProfileVersion) {
        this.minProfileVersion = minProfileVersion;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setReceivedTimestamp(long receivedTimestamp) {
        this.receivedTimestamp = receivedTimestamp;
    }

    public void setSerialised(String serialised) {
        this.serialised = serialised;
    }
}
