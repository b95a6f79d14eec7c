/*
 * Collects analytics events as XML fragments in memory and sends them in batches as Amazon SQS
 * messages. Each public event method checks its own enabled flag, writes one event element with
 * the common fields from addDefaultElements and, for some types, the device fields from
 * addDeviceInfoElements, then appends the fragment to currentPayload. A daemon thread started by
 * startDispatch wakes every updateInterval milliseconds, and update wraps whatever is buffered in
 * one events root and sends it as a single message. appStop and appCrash call update themselves,
 * so their batch is sent on the caller's thread at once. initEnabledEventTypes should run before
 * logging to choose the recorded types, and appStart before other events so that appId and
 * appVersion are filled in.
 */
package com.renvolia.framework.analytics;

import android.content.Context;
import android.location.Location;
import android.util.Xml;

import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.renvolia.framework.utils.Installation;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlSerializer;

/**
 * This class provides Analytics logging functionality for the AIM framework
 */
public class AimAnalytics implements Runnable {

    /**
     * Loop flag for run. run sets it to true when it starts, and stopDispatch sets it to false. It
     * is public, so callers can read whether the dispatch loop is active.
     */
    public boolean feedRunning = false;
    /**
     * Milliseconds the dispatch thread sleeps between checks, so 30000 is 30 seconds. A buffered
     * event can wait about this long, plus the send time, before it leaves.
     */
    private int updateInterval = 30000;
    /**
     * Queue URL. update passes it unchanged to every SendMessageRequest it builds.
     */
    private String amazonSqsUrl = null;
    /**
     * Holds the concatenated event fragments with no root element. StringBuffer locks each call on
     * the buffer itself, which is the same monitor update holds, so an append cannot land between
     * update reading the buffer and clearing it.
     */
    private StringBuffer currentPayload = null;
    /**
     * Set only by appStart. addDefaultElements writes it into every event, so events logged before
     * appStart carry whatever value was there, null at first.
     */
    private String appVersion = null;
    /**
     * Set only by appStart, before its enabled check, and written into every event by
     * addDefaultElements.
     */
    private String appId = null;
    /**
     * Name passed to the last streamStart. Nothing in this class clears it, so once it is set,
     * streamStop's null guard passes from then on and stream.error events reuse it.
     */
    private String streamName = null;
    /**
     * URL passed to the last podcastStart. podcastStop reads it back, so a stop reports the most
     * recently started podcast.
     */
    private String podcastUrl = null;
    /**
     * Static, so every instance shares one manager. Each call to the two-argument constructor
     * replaces it, and update in every instance then sends through the newest manager.
     */
    public static AmazonClientManager clientManager = null;
    /**
     * Set only through setCurrentLocation. When it is non-null, addDeviceInfoElements adds its
     * latitude and longitude to the events that include device info. locationUpdate does not
     * change it.
     */
    private Location currentLocation = null;

    /**
     * The first fifteen flags default to true and the last ten to false. These defaults apply only
     * until initEnabledEventTypes receives a non-null string, which overwrites all twenty-five.
     */
    private boolean appStartEnabled = true;
    private boolean appStopEnabled = true;
    private boolean appStartupFailureEnabled = true;
    private boolean sessionStartEnabled = true;
    private boolean sessionStopEnabled = true;
    private boolean streamStartEnabled = true;
    private boolean streamStopEnabled = true;
    private boolean streamErrorEnabled = true;
    private boolean podcastStartEnabled = true;
    private boolean podcastStopEnabled = true;
    private boolean configLoadFailureEnabled = true;
    private boolean advertDidAppearEnabled = true;
    private boolean advertClickEnabled = true;
    private boolean advertPlayEnabled = true;
    private boolean socialShareEnabled = true;
    private boolean dataSourceErrorEnabled = false;
    private boolean appCrashEnabled = false;
    private boolean appEnterForegroundEnabled = false;
    private boolean appEnterBackgroundEnabled = false;
    private boolean pageDidAppearEnabled = false;
    private boolean pageWillDisappearEnabled = false;
    private boolean locationUpdateEnabled = false;
    private boolean volumeUpEnabled = false;
    private boolean volumeDownEnabled = false;
    private boolean buttonEnabled = false;

    /**
     * Pattern for the time element: a local date, a 'T', then the time to milliseconds, such as
     * 14:03:07.250, followed by a numeric offset such as +0100. No zone is set, so the JVM default
     * time zone is used.
     */
    private SimpleDateFormat timeFormat = null;

    /**
     * Context handed to Installation, AnalyticsUtils and Utils for the device id, volume, network
     * and carrier lookups.
     */
    private Context context = null;

    /**
     * Leaves the buffer, time format, queue URL and context null. The event and dispatch methods
     * read these fields, so they depend on the values the two-argument constructor assigns.
     */
    public AimAnalytics() {
    }

    /**
     * Sets up everything the event and dispatch methods need. It does not start the dispatch
     * thread, so startDispatch has to be called for the timed sends to happen.
     */
    public AimAnalytics(final String amazonSqsUrl, final Context context) {
        super();
        this.currentPayload = new StringBuffer();
        this.timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        this.amazonSqsUrl = amazonSqsUrl;
        // Assigns the static field, so constructing a second instance also changes the manager
        // that earlier instances use when they send.
        clientManager = new AmazonClientManager();
        this.context = context;
    }

    /**
     * Init enabled eventTypes from a string
     */
    public void initEnabledEventTypes(final String enabledEventTypesStr) {
        Log.d("ANA initEnabledEventTypes ()");
        // A null string leaves every flag unchanged, so the field defaults or the result of an
        // earlier call still apply.
        if (enabledEventTypesStr != null) {
            Log.d("ANA enabledEventTypes: " + enabledEventTypesStr);
            // Matching is by substring, so separators and order do not matter. For example,
            // "app.start,stream.start" enables those two and sets all others to false. Because
            // "app.startupFailure" contains "app.start", listing that name also sets
            // appStartEnabled.
            appStartEnabled = enabledEventTypesStr.contains("app.start");
            appStopEnabled = enabledEventTypesStr.contains("app.stop");
            appCrashEnabled = enabledEventTypesStr.contains("app.crash");
            appStartupFailureEnabled = enabledEventTypesStr.contains("app.startupFailure");
            sessionStartEnabled = enabledEventTypesStr.contains("session.start");
            sessionStopEnabled = enabledEventTypesStr.contains("session.stop");
            streamStartEnabled = enabledEventTypesStr.contains("stream.start");
            streamStopEnabled = enabledEventTypesStr.contains("stream.stop");
            streamErrorEnabled = enabledEventTypesStr.contains("stream.error");
            podcastStartEnabled = enabledEventTypesStr.contains("podcast.start");
            podcastStopEnabled = enabledEventTypesStr.contains("podcast.stop");
            configLoadFailureEnabled = enabledEventTypesStr.contains("config.loadFailure");
            dataSourceErrorEnabled = enabledEventTypesStr.contains("dataSource.error");
            advertDidAppearEnabled = enabledEventTypesStr.contains("advert.didAppear");
            advertClickEnabled = enabledEventTypesStr.contains("advert.click");
            advertPlayEnabled = enabledEventTypesStr.contains("advert.play");
            socialShareEnabled = enabledEventTypesStr.contains("social.share");
            // The names split across two lines match the same way as the rest. A name that is
            // absent from the string turns its flag off, even when the flag defaults to true.
            appEnterForegroundEnabled = enabledEventTypesStr
                    .contains("app.enterForeground");
            appEnterBackgroundEnabled = enabledEventTypesStr
                    .contains("app.enterBackground");
            pageDidAppearEnabled = enabledEventTypesStr.contains("page.didAppear");
            pageWillDisappearEnabled = enabledEventTypesStr
                    .contains("page.willDisappear");
            locationUpdateEnabled = enabledEventTypesStr.contains("location.update");
            volumeUpEnabled = enabledEventTypesStr.contains("volume.up");
            volumeDownEnabled = enabledEventTypesStr.contains("volume.down");
            // The button.press name sets buttonEnabled, which buttonPress checks. The flag name
            // does not include the word press.
            buttonEnabled = enabledEventTypesStr.contains("button.press");
        }
    }

    /**
     * Body of the thread that startDispatch creates. Each pass sleeps first and then sends, so the
     * first send happens at least one interval after startup.
     */
    public void run() {

        // Set here and not in startDispatch, so the loop condition is true when the thread first
        // checks it.
        this.feedRunning = true;
        while (this.feedRunning) {
            try {
                // When stopDispatch interrupts the thread, sleep throws and the empty catch falls
                // through. The buffer check below then still runs once, which sends any pending
                // events before the loop condition sees the false flag and ends.
                Thread.sleep(this.updateInterval);
            } catch (InterruptedException e1) {
            }

            // Skips the send when nothing is buffered, so an idle app posts no empty events
            // messages.
            if (this.currentPayload.length() > 0) {
                this.update();
            }
        }
    }

    private void update() {
        // Builds and sends one message from the whole buffer. It is called from the dispatch loop
        // and directly from appStop and appCrash.
        Log.d("update()");
        // Event fragments are stored with no root element. Each batch gets its <events
        // version="1"> wrapper only here, at send time, so the whole batch is one XML document.
        // The buffer is read and cleared in one step, whether or not the send later succeeds, so
        // a failed batch is not retried. Events appended after this point go in the next batch.
        String theMessage;
        // This lock is the buffer's own monitor, which each StringBuffer.append also takes.
        // Appends from other threads therefore wait until the read and clear below are both done.
        synchronized (this.currentPayload) {
            theMessage = "<events version=\"1\">"
                    + this.currentPayload.toString() + "</events>";
            this.currentPayload.setLength(0);
        }
        // The request is built after the lock is released, so a slow network send does not block
        // threads that are appending new events.
        final SendMessageRequest sendMessageRequest = new SendMessageRequest(
                this.amazonSqsUrl, theMessage);

        try {
            Log.d("ANA events [" + theMessage + "]");
            Log.d("ANA Sending...");
            // sqs() is called on the static manager at send time, so the manager that is current
            // at that moment is used.
            clientManager.sqs().sendMessage(sendMessageRequest);
            Log.d("ANA ...sent.");

        } catch (Exception e) {
            // Any send failure is logged and swallowed. The batch text was already removed from
            // the buffer, so it is gone.
            Log.e("ANA Exception:" + e);
        }
    }

    /**
     * Non-null only while a dispatch thread started by startDispatch is running. stopDispatch
     * nulls it, and then startDispatch can create a new one.
     */
    private Thread updateThread = null;

    public void startDispatch() {
        // Guards against starting a second loop. Repeated calls do nothing while a thread is
        // recorded.
        if (this.updateThread == null) {
            this.updateThread = new Thread(this);

            // A daemon thread does not keep the JVM running on its own. Buffered events that have
            // not been sent when the process ends are not delivered.
            this.updateThread.setDaemon(true);
            this.updateThread.start();
        }
    }

    public void stopDispatch() {
        // Takes a local copy so that the field can be cleared before the interrupt, while the
        // interrupt still reaches the thread being stopped.
        Thread updateThread = this.updateThread;
        if (updateThread != null) {
            // The flag is cleared before the interrupt, so when the sleep ends early the loop does
            // one last buffer flush and then exits.
            this.feedRunning = false;
            this.updateThread = null;
            updateThread.interrupt();
        }
    }

    /**
     * App events
     */

    public void appStart(String appVersion, String appId) {
        // These are stored before the enabled check, so later events carry the app id and version
        // even when app.start itself is not recorded.
        this.appVersion = appVersion;
        this.appId = appId;
        if (appStartEnabled) {
            // Each event gets a new serializer and writer. No startDocument call is made, so no
            // XML declaration is written, and the fragments can be concatenated under update's
            // single root.
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                // eventType
                // eventCategory
                // appId
                // eventId
                // time
                // osName
                // deviceId
                // appVersion
                addDefaultElements(serializer, "app.start", "app");

                // deviceManufacturer
                // deviceModel
                // carrierName
                // carrierMobileNetworkCode
                // carrierMobileCountryCode
                // carrierISOCountryCode
                // localeCountry
                // localeLanguage
                // timezone
                // volume
                // locationLatitude
                // locationLongitude
                // networkType
                addDeviceInfoElements(serializer);

                serializer.endTag("", "event");
                // The serializer can hold output back. Flushing pushes the closing event tag into
                // sw before its text is read.
                serializer.flush();
                // Appending is the last step, so an exception anywhere above leaves the buffer
                // untouched and no partial event is ever queued.
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                // A failure drops only this event. The exception does not reach the caller.
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    public void appStop() {
        // After the event is appended, update runs on the calling thread, so this batch, including
        // any earlier buffered events, is sent without waiting for the timer.
        if (appStopEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                // eventType
                // eventCategory
                // appId
                // eventId
                // time
                // osName
                // deviceId
                // appVersion
                addDefaultElements(serializer, "app.stop", "app");

                // deviceManufacturer
                // deviceModel
                // carrierName
                // carrierMobileNetworkCode
                // carrierMobileCountryCode
                // carrierISOCountryCode
                // localeCountry
                // localeLanguage
                // timezone
                // volume
                // locationLatitude
                // locationLongitude
                // networkType
                addDeviceInfoElements(serializer);


                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
                // Sends synchronously. Any exception from the send is caught inside update, so the
                // catch below handles only serialization failures.
                this.update();
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    public void appCrash(String crashDescription) {
        // app.crash is off by default. It is only recorded after initEnabledEventTypes is given a
        // string that contains that name.
        if (appCrashEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                // eventType
                // eventCategory
                // appId
                // eventId
                // time
                // osName
                // deviceId
                // appVersion
                addDefaultElements(serializer, "app.crash", "app");

                // deviceManufacturer
                // deviceModel
                // carrierName
                // carrierMobileNetworkCode
                // carrierMobileCountryCode
                // carrierISOCountryCode
                // localeCountry
                // localeLanguage
                // timezone
                // volume
                // locationLatitude
                // locationLongitude
                // networkType
                addDeviceInfoElements(serializer);

                serializer.startTag("", "appStartTimeForCrash");
                // Holds System.currentTimeMillis() taken when appCrash runs, as epoch
                // milliseconds, unlike the formatted string in the time element.
                serializer.text(String.valueOf(System.currentTimeMillis()));
                serializer.endTag("", "appStartTimeForCrash");

                serializer.startTag("", "crashDescription");
                // The caller's description is written as element text, so the serializer escapes
                // XML special characters.
                serializer.text(crashDescription);
                serializer.endTag("", "crashDescription");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
                // Sends at once, like appStop, so the crash event and everything buffered before
                // it go out in this message.
                this.update();

            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Session events
     */

    public void sessionStart() {
        // Session events carry only the default elements and skip the device info block.
        if (sessionStartEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                // eventType
                // eventCategory
                // appId
                // eventId
                // time
                // osName
                // deviceId
                // appVersion
                addDefaultElements(serializer, "session.start", "session");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    public void sessionStop(String duration) {
        if (sessionStopEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                // eventType
                // eventCategory
                // appId
                // eventId
                // time
                // osName
                // deviceId
                // appVersion
                addDefaultElements(serializer, "session.stop", "session");

                serializer.startTag("", "duration");
                // The duration string is written verbatim. Its unit and format are whatever the
                // caller passes.
                serializer.text(duration);
                serializer.endTag("", "duration");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    public void appEnterForeground() {
        // app.enterForeground is off by default and records only the default elements.
        if (appEnterForegroundEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                addDefaultElements(serializer, "app.enterForeground", "app");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    public void appEnterBackground() {
        // app.enterBackground is off by default and records only the default elements, the same as
        // the foreground event.
        if (appEnterBackgroundEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                addDefaultElements(serializer, "app.enterBackground", "app");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Stream events
     */

    public void streamStart(String streamName, final AudioMode audioMode) {

        // Stored before the enabled check, so streamStop and streamError can still report the name
        // when stream.start is not recorded.
        this.streamName = streamName;

        if (streamStartEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                // eventType
                // eventCategory
                // appId
                // eventId
                // time
                // osName
                // deviceId
                // appVersion
                addDefaultElements(serializer, "stream.start", "stream");

                // deviceManufacturer
                // deviceModel
                // carrierName
                // carrierMobileNetworkCode
                // carrierMobileCountryCode
                // carrierISOCountryCode
                // localeCountry
                // localeLanguage
                // timezone
                // volume
                // locationLatitude
                // locationLongitude
                // networkType
                addDeviceInfoElements(serializer);

                // streamName
                // mode
                serializer.startTag("", "streamName");
                // Reads the field that was just assigned, so it holds this call's streamName
                // argument.
                serializer.text(this.streamName);
                serializer.endTag("", "streamName");

                serializer.startTag("", "mode");
                // The mode text is whatever AudioMode.toString returns. A null audioMode throws
                // here, the catch drops the event, and the exception is logged.
                serializer.text(audioMode.toString());
                serializer.endTag("", "mode");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    public void streamStop(String duration, AudioMode audioMode) {
        // Returns without recording anything until some streamStart has set a name. The guard
        // comes before the enabled check.
        if (streamName == null) {
            return;
        }

        if (streamStopEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                // eventType
                // eventCategory
                // appId
                // eventId
                // time
                // osName
                // deviceId
                // appVersion
                addDefaultElements(serializer, "stream.stop", "stream");

                // deviceManufacturer
                // deviceModel
                // carrierName
                // carrierMobileNetworkCode
                // carrierMobileCountryCode
                // carrierISOCountryCode
                // localeCountry
                // localeLanguage
                // timezone
                // volume
                // locationLatitude
                // locationLongitude
                // networkType
                addDeviceInfoElements(serializer);

                // streamName
                // duration
                // mode
                serializer.startTag("", "streamName");
                // Holds the name from the last streamStart, not a value passed to this method.
                serializer.text(this.streamName);
                serializer.endTag("", "streamName");

                serializer.startTag("", "duration");
                serializer.text(duration);
                serializer.endTag("", "duration");

                serializer.startTag("", "mode");
                serializer.text(audioMode.toString());
                serializer.endTag("", "mode");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    public void streamError(String errorType, String errorDescription, AudioMode audioMode) {
        // There is no streamName guard here, unlike streamStop. Before any streamStart, the
        // streamName element gets the field's null value.
        if (streamErrorEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                // eventType
                // eventCategory
                // appId
                // eventId
                // time
                // osName
                // deviceId
                // appVersion
                addDefaultElements(serializer, "stream.error", "stream");

                // deviceManufacturer
                // deviceModel
                // carrierName
                // carrierMobileNetworkCode
                // carrierMobileCountryCode
                // carrierISOCountryCode
                // localeCountry
                // localeLanguage
                // timezone
                // volume
                // locationLatitude
                // locationLongitude
                // networkType
                addDeviceInfoElements(serializer);

                // streamName
                // errorType
                // errorDescription
                // mode

                serializer.startTag("", "streamName");
                serializer.text(this.streamName);
                serializer.endTag("", "streamName");

                serializer.startTag("", "errorType");
                serializer.text(errorType);
                serializer.endTag("", "errorType");

                serializer.startTag("", "errorDescription");
                serializer.text(errorDescription);
                serializer.endTag("", "errorDescription");

                serializer.startTag("", "mode");
                serializer.text(audioMode.toString());
                serializer.endTag("", "mode");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Podcast events
     */

    public void podcastStart(String podcastURL, final AudioMode audioMode) {

        // Stored before the enabled check, so podcastStop reports this URL even when podcast.start
        // is not recorded.
        this.podcastUrl = podcastURL;

        if (podcastStartEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                // eventType
                // eventCategory
                // appId
                // eventId
                // time
                // osName
                // deviceId
                // appVersion
                addDefaultElements(serializer, "podcast.start", "podcast");

                // deviceManufacturer
                // deviceModel
                // carrierName
                // carrierMobileNetworkCode
                // carrierMobileCountryCode
                // carrierISOCountryCode
                // localeCountry
                // localeLanguage
                // timezone
                // volume
                // locationLatitude
                // locationLongitude
                // networkType
                addDeviceInfoElements(serializer);

                // podcastUrl
                // mode
                serializer.startTag("", "podcastUrl");
                serializer.text(this.podcastUrl);
                serializer.endTag("", "podcastUrl");

                serializer.startTag("", "mode");
                serializer.text(audioMode.toString());
                serializer.endTag("", "mode");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
                // Unlike the other catch blocks, this one also prints the stack trace.
                e.printStackTrace();
            }
        }
    }

    public void podcastStop(String duration, final AudioMode audioMode) {
        // There is no podcastUrl guard here, unlike streamStop. Before any podcastStart, the
        // podcastUrl element gets the field's null value.
        if (podcastStopEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                // eventType
                // eventCategory
                // appId
                // eventId
                // time
                // osName
                // deviceId
                // appVersion
                addDefaultElements(serializer, "podcast.stop", "podcast");

                // deviceManufacturer
                // deviceModel
                // carrierName
                // carrierMobileNetworkCode
                // carrierMobileCountryCode
                // carrierISOCountryCode
                // localeCountry
                // localeLanguage
                // timezone
                // volume
                // locationLatitude
                // locationLongitude
                // networkType
                addDeviceInfoElements(serializer);

                // podcastUrl
                // duration
                // mode
                serializer.startTag("", "podcastUrl");
                // Holds the URL from the last podcastStart, not a value passed to this method.
                serializer.text(this.podcastUrl);
                serializer.endTag("", "podcastUrl");

                serializer.startTag("", "duration");
                serializer.text(duration);
                serializer.endTag("", "duration");

                serializer.startTag("", "mode");
                serializer.text(audioMode.toString());
                serializer.endTag("", "mode");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Advertising events
     */

    public void advertAppear(String advertId) {
        // Advert events carry the default elements plus advertId and skip the device info block.
        if (advertDidAppearEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                // eventType
                // eventCategory
                // appId
                // eventId
                // time
                // osName
                // deviceId
                // appVersion
                addDefaultElements(serializer, "advert.didAppear", "advert");

                // advertId
                serializer.startTag("", "advertId");
                serializer.text(advertId);
                serializer.endTag("", "advertId");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    public void advertClick(String advertId, String advertTarget) {
        // Records the default elements and advertId.
        if (advertClickEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                // eventType
                // eventCategory
                // appId
                // eventId
                // time
                // osName
                // deviceId
                // appVersion
                addDefaultElements(serializer, "advert.click", "advert");

                // advertId
                serializer.startTag("", "advertId");
                serializer.text(advertId);
                serializer.endTag("", "advertId");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    public void pageDidAppear(String pageId) {
        // page.didAppear is off by default. The pageId string is written as it is passed.
        if (pageDidAppearEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                addDefaultElements(serializer, "page.didAppear", "page");

                serializer.startTag("", "pageId");
                serializer.text(pageId);
                serializer.endTag("", "pageId");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    public void pageWillDisappear(String pageId) {
        // Same structure as pageDidAppear, with a different eventType and the flag
        // page.willDisappear.
        if (pageWillDisappearEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                addDefaultElements(serializer, "page.willDisappear", "page");

                serializer.startTag("", "pageId");
                serializer.text(pageId);
                serializer.endTag("", "pageId");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    public void locationUpdate(Location location) {
        // A null location returns before the enabled check, so nothing is serialized.
        if (location == null) {
            return;
        }

        if (locationUpdateEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                addDefaultElements(serializer, "location.update", "location");

                serializer.startTag("", "locationLatitude");
                // String concatenation renders the value with Java's default number formatting, so
                // a latitude of 51.5 becomes "51.5". The elements below are rendered the same way.
                serializer.text(location.getLatitude() + "");
                serializer.endTag("", "locationLatitude");

                serializer.startTag("", "locationLongitude");
                serializer.text(location.getLongitude() + "");
                serializer.endTag("", "locationLongitude");

                serializer.startTag("", "locationAltitude");
                serializer.text(location.getAltitude() + "");
                serializer.endTag("", "locationAltitude");

                serializer.startTag("", "locationVerticalAccuracy");
                serializer.text(location.getAccuracy() + "");
                serializer.endTag("", "locationVerticalAccuracy");

                serializer.startTag("", "locationHorizontalAccuracy");
                serializer.text(location.getAccuracy() + "");
                serializer.endTag("", "locationHorizontalAccuracy");

                serializer.startTag("", "locationSpeed");
                // Speed and bearing come from the Location object. Values the location does not
                // hold are written as the number that these getters return.
                serializer.text(location.getSpeed() + "");
                serializer.endTag("", "locationSpeed");

                serializer.startTag("", "locationCourse");
                serializer.text(location.getBearing() + "");
                serializer.endTag("", "locationCourse");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    public void volumeUp(float newVolume) {
        // volume.up is off by default. The float is rendered by concatenation, so 0.5f becomes
        // "0.5".
        if (volumeUpEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                addDefaultElements(serializer, "volume.up", "volume");

                serializer.startTag("", "volume");
                serializer.text("" + newVolume);
                serializer.endTag("", "volume");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    public void volumeDown(float newVolume) {
        // Same as volumeUp apart from the eventType and the flag volume.down.
        if (volumeDownEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                addDefaultElements(serializer, "volume.down", "volume");

                serializer.startTag("", "volume");
                serializer.text("" + newVolume);
                serializer.endTag("", "volume");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    public void social(String socialNetwork, String target) {
        // social.share is on by default. The network and target strings are written as they are
        // passed.
        if (socialShareEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                addDefaultElements(serializer, "social.share", "social");

                serializer.startTag("", "socialNetwork");
                serializer.text(socialNetwork);
                serializer.endTag("", "socialNetwork");

                serializer.startTag("", "target");
                serializer.text(target);
                serializer.endTag("", "target");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    public void dataSourceError(String dataSourceId, String errorDescription) {
        // dataSource.error is off by default and carries the default elements plus the three
        // elements below.
        if (dataSourceErrorEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                addDefaultElements(serializer, "dataSource.error", "dataSource");

                // dataSourceId
                // url
                // errorDescription
                serializer.startTag("", "dataSourceId");
                serializer.text(dataSourceId);
                serializer.endTag("", "dataSourceId");

                serializer.startTag("", "url");
                serializer.text(dataSourceId);
                serializer.endTag("", "url");

                serializer.startTag("", "errorDescription");
                serializer.text(errorDescription);
                serializer.endTag("", "errorDescription");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    public void buttonPress(String buttonId) {
        // Controlled by buttonEnabled, which the "button.press" name sets. It is off by default.
        if (buttonEnabled) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter sw = new StringWriter();
            try {
                serializer.setOutput(sw);
                serializer.startTag("", "event");

                addDefaultElements(serializer, "button.press", "button");

                // buttonId
                serializer.startTag("", "buttonId");
                serializer.text(buttonId);
                serializer.endTag("", "buttonId");

                serializer.endTag("", "event");
                serializer.flush();
                this.currentPayload.append(sw.toString());
            } catch (Exception e) {
                Log.e("Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Utility methods
     */

    private void addDefaultElements(XmlSerializer serializer, String name, String category)
            throws IllegalArgumentException, IllegalStateException, IOException {
        // eventType
        // eventCategory
        // osName
        // appVersion
        // appId
        // time
        // eventId
        // deviceId

        serializer.startTag("", "eventType");
        // Writes the eight common elements in a fixed order: eventType, eventCategory, osName,
        // appVersion, appId, time, eventId, deviceId. Every event method calls this right after
        // opening the event tag.
        serializer.text(name);
        serializer.endTag("", "eventType");

        serializer.startTag("", "eventCategory");
        serializer.text(category);
        serializer.endTag("", "eventCategory");

        serializer.startTag("", "osName");
        serializer.text("Android");
        serializer.endTag("", "osName");

        serializer.startTag("", "appVersion");
        // Reads the field that appStart sets, so events logged before appStart carry whatever
        // value the field held.
        serializer.text(this.appVersion);
        serializer.endTag("", "appVersion");

        serializer.startTag("", "appId");
        serializer.text(this.appId);
        serializer.endTag("", "appId");

        serializer.startTag("", "time");
        // A new Date for each event, so time records when the event was serialized, not when its
        // batch is sent.
        serializer.text(this.timeFormat.format(new Date()));
        serializer.endTag("", "time");

        serializer.startTag("", "eventId");
        // AnalyticsUtils.getEventId is called once for each serialized event.
        serializer.text(AnalyticsUtils.getEventId());
        serializer.endTag("", "eventId");

        serializer.startTag("", "deviceId");
        // Installation.id is called with the stored context, so the device id depends on the
        // two-argument constructor having run.
        serializer.text(Installation.id(this.context));
        serializer.endTag("", "deviceId");
    }

    /**
     * Writes the device fields in the order coded below, which is not the order listed in the
     * comments. It also writes an osVersion element that the list leaves out.
     */
    private void addDeviceInfoElements(XmlSerializer serializer)
            throws IllegalArgumentException, IllegalStateException, IOException {
        // deviceManufacturer
        // deviceModel
        // carrierName
        // carrierMobileNetworkCode
        // carrierMobileCountryCode
        // carrierISOCountryCode
        // localeCountry
        // localeLanguage
        // timezone
        // volume
        // locationLatitude
        // locationLongitude
        // networkType

        serializer.startTag("", "deviceManufacturer");
        serializer.text(android.os.Build.MANUFACTURER);
        serializer.endTag("", "deviceManufacturer");

        serializer.startTag("", "timezone");
        serializer.text(TimeZone.getDefault().getID());
        serializer.endTag("", "timezone");

        serializer.startTag("", "volume");
        // Concatenated with an empty string, so the text is the string form of whatever
        // getCurrentVolume returns.
        serializer.text("" + AnalyticsUtils.getCurrentVolume(this.context));
        serializer.endTag("", "volume");

        serializer.startTag("", "networkType");
        // Only two values are produced: "wifi" when isNetworkWiFiOrLan returns true, and "mobile"
        // for every other result.
        serializer.text(Utils.isNetworkWiFiOrLan(this.context) ? "wifi" : "mobile");
        serializer.endTag("", "networkType");

        serializer.startTag("", "carrierMobileCountryCode");
        serializer.text(AnalyticsUtils.getCarrierMobileCountryCode(this.context));
        serializer.endTag("", "carrierMobileCountryCode");

        serializer.startTag("", "carrierMobileNetworkCode");
        serializer.text(AnalyticsUtils.getCarrierMobileNetworkCode(this.context));
        serializer.endTag("", "carrierMobileNetworkCode");

        serializer.startTag("", "carrierName");
        serializer.text(AnalyticsUtils.getCarrierName(this.context));
        serializer.endTag("", "carrierName");

        serializer.startTag("", "localeCountry");
        serializer.text(Locale.getDefault().getCountry());
        serializer.endTag("", "localeCountry");

        serializer.startTag("", "deviceModel");
        serializer.text(android.os.Build.MODEL);
        serializer.endTag("", "deviceModel");

        serializer.startTag("", "localeLanguage");
        // getDisplayLanguage returns the language name as displayed in the default locale, not a
        // language code.
        serializer.text(Locale.getDefault().getDisplayLanguage());
        serializer.endTag("", "localeLanguage");

        serializer.startTag("", "osVersion");
        serializer.text(Utils.getOsVersion());
        serializer.endTag("", "osVersion");

        serializer.startTag("", "carrierISOCountryCode");
        serializer.text(Locale.getDefault().getCountry());
        serializer.endTag("", "carrierISOCountryCode");

        // The location elements appear only after setCurrentLocation has stored a non-null
        // location. Otherwise the block ends after carrierISOCountryCode.
        if (currentLocation != null) {
            serializer.startTag("", "locationLatitude");
            serializer.text(String.valueOf(currentLocation.getLatitude()));
            serializer.endTag("", "locationLatitude");

            serializer.startTag("", "locationLongitude");
            serializer.text(String.valueOf(currentLocation.getLongitude()));
            serializer.endTag("", "locationLongitude");
        }
    }

    public void setCurrentLocation(Location currentLocation) {
        // Stores the reference for later events only. It records no event itself, and null removes
        // the location elements again.
        this.currentLocation = currentLocation;
    }
}
