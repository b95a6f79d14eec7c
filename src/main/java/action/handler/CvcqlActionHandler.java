/*
 * Validates a push payload carrying a profile action, then either stores it as a calendar or
 * journey action or records it as rejected with a numeric code. handlePushPayload takes the JSON
 * under the "jsonBody" entry and reads its "serendipity" section with Gson. It then runs checks in
 * a fixed order: registration, consent, profile state, expiry, CVCQL version, action version,
 * minimum profile version and location permission. The first check that fails builds an
 * UNKNOWN-type ContainerAction with its code, passes it to FrameworkStore.removeContainerAction
 * and returns. Accepted calendar actions go into ActionDatabase and raise a notification; accepted
 * journey actions are saved through the store and may refresh geofences.
 */
package action.handler;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlActionParent;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlCalendarAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlNotification;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfileAction;
import com.norrilor.serendipity.internal.cvcql.profile.ContainerProfile;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;
import com.google.gson.Gson;

import app.profile.ProfileSyncManager;

import app.store.FrameworkStore;

import app.notification.NotificationSender;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import storage.ActionDatabase;
import storage.StorageCleaner;

import app.util.DateUtils;
import app.util.Permissions;
import app.util.StringUtils;

import geofence.GeofenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the application context and the store that every step of payload handling reads from and
 * writes to; both are fixed at construction.
 */
public final class CvcqlActionHandler {

    public static final int defaultCode = 0;

    public final Context appContext;
    public final FrameworkStore state;

    public CvcqlActionHandler(Context applicationContext, FrameworkStore dataStore) {
        appContext = applicationContext;
        state = dataStore;
    }

    /**
     * Payloads with no non-blank "jsonBody", or with no "serendipity" key, are ignored without any
     * record. A jsonBody that is not valid JSON throws JSONException to the caller. Every
     * rejection path stamps its ContainerAction with the current time.
     */
    public void handlePushPayload(Map<String, String> payload) throws JSONException {
        if (!payload.containsKey("jsonBody")) {
            return;
        }

        String jsonBody = payload.get("jsonBody");

        if (!StringUtils.isNotBlank(jsonBody)) {
            return;
        }

        JSONObject json = new JSONObject(jsonBody);

        if (!json.has("serendipity")) {
            return;
        }

        String serendipitySection = json.getString("serendipity");

        Gson gson = new Gson();
        // The profile action is read before any check because every rejection record, including
        // the unregistered one, is built from it.
        CvcqlActionParent cvcqlParent = gson.fromJson(serendipitySection, CvcqlActionParent.class);

        CvcqlProfileAction profileAction = cvcqlParent.getProfileAction();

        // Registration is checked before consent. An unregistered framework gets code 621, the
        // same code used when consent is missing.
        if (!state.isFrameworkRegistered()) {
            int errorCode = 621;
            long updateAt = System.currentTimeMillis();

            ContainerAction containerAction = new ContainerAction(profileAction, CvcqlAction.Type.UNKNOWN, errorCode, updateAt);
            state.removeContainerAction(appContext, containerAction);
            return;
        }

        if (state.isConsentGranted()) {
            // Looks up the local state of the named profile: the first element is a trilean
            // verdict, and the second is the stored ContainerProfile, which may be null.
            Pair<ProfileTrilean, ContainerProfile> pair = new ProfileSyncManager(appContext, state).getProfileState(profileAction.getProfileName());

            // Only TRUE passes; FALSE and INDETERMINATE both reject with 610.
            if (pair.first.equals(ProfileTrilean.FALSE) || pair.first.equals(ProfileTrilean.INDETERMINATE)) {
                int errorCode = 610;
                long updateAt = System.currentTimeMillis();

                ContainerAction containerAction = new ContainerAction(profileAction, CvcqlAction.Type.UNKNOWN, errorCode, updateAt);
                state.removeContainerAction(appContext, containerAction);
                return;
            }

            // An action whose expiry time, as parsed by DateUtils, is already in the past is
            // rejected with 412.
            long expiryDate = DateUtils.parseLocalDateTime(profileAction.getExpires());

            if (expiryDate < System.currentTimeMillis()) {
                int errorCode = 412;
                long updateAt = System.currentTimeMillis();

                ContainerAction containerAction = new ContainerAction(profileAction, CvcqlAction.Type.UNKNOWN, errorCode, updateAt);
                state.removeContainerAction(appContext, containerAction);
                return;
            }

            // A missing version is treated as incompatible.
            boolean cvcqlVersionIsCompatible = false;

            // Only the first and third characters are read. "1.8.0" gives major 1 and minor 8 and
            // passes, "2.0" fails on the major digit, "1.9" fails on the minor, and "1" throws
            // IndexOutOfBoundsException and stays incompatible. Any failure here yields 612.
            if (StringUtils.isNotBlank(profileAction.getCvcqlVersion())) {
                try {
                    String majorVersionChar = String.valueOf(profileAction.getCvcqlVersion().charAt(0));

                    if (1 == Integer.parseInt(majorVersionChar)) {
                        String minorVersionChar = String.valueOf(profileAction.getCvcqlVersion().charAt(2));

                        if (8 >= Integer.parseInt(minorVersionChar)) {
                            cvcqlVersionIsCompatible = true;
                        }
                    }

                } catch (IndexOutOfBoundsException | NumberFormatException error) {
                    // An unreadable version is treated as incompatible.
                }
            }

            if (!cvcqlVersionIsCompatible) {
                int errorCode = 612;
                long updateAt = System.currentTimeMillis();

                ContainerAction containerAction = new ContainerAction(profileAction, CvcqlAction.Type.UNKNOWN, errorCode, updateAt);
                state.removeContainerAction(appContext, containerAction);
                return;
            }

            // Any action version above 1 is rejected with 613; versions of 1 and lower pass.
            int maxVersion = profileAction.getActionVersion();

            if (maxVersion > 1) {
                int errorCode = 613;
                long updateAt = System.currentTimeMillis();

                ContainerAction containerAction = new ContainerAction(profileAction, CvcqlAction.Type.UNKNOWN, errorCode, updateAt);
                state.removeContainerAction(appContext, containerAction);
                return;
            }

            // When no stored profile exists this check is skipped. Otherwise a stored version of 2
            // against a required minimum of 3 rejects with 611.
            if (pair.second != null && pair.second.getProfileVersion() < profileAction.getMinProfileVersion()) {
                int errorCode = 611;
                long updateAt = System.currentTimeMillis();

                ContainerAction containerAction = new ContainerAction(profileAction, CvcqlAction.Type.UNKNOWN, errorCode, updateAt);
                state.removeContainerAction(appContext, containerAction);
                return;
            }

            // Location permission is checked here, before the action type is dispatched, so a
            // journey action without it is rejected with 620 and never reaches the journey branch.
            if (profileAction.getCvcqlNotification().isJourneyAction() && !Permissions.hasLocationPermission(appContext)) {
                int errorCode = 620;
                long updateAt = System.currentTimeMillis();

                ContainerAction containerAction = new ContainerAction(profileAction, CvcqlAction.Type.UNKNOWN, errorCode, updateAt);
                state.removeContainerAction(appContext, containerAction);
                return;
            }

            CvcqlNotification cvcqlNotification = profileAction.getCvcqlNotification();

            // Calendar takes precedence, so a notification reporting both calendar and journey is
            // handled only as calendar. A notification that is neither passes every check yet ends
            // with no record and no notification.
            if (cvcqlNotification.isCalendarAction()) {
                CvcqlCalendarAction cvcqlCalendarAction = cvcqlNotification.getCalendarAction();

                CvcqlAction.Type type = CvcqlAction.Type.CALENDAR;

                // The absolute event time string is read as UTC.
                DateFormat absoluteFormat = DateUtils.ISO_LOCAL_DATE_TIME_ALT;
                absoluteFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date eventDate;
                try {
                    eventDate = absoluteFormat.parse(cvcqlCalendarAction.getAbsolute());
                } catch (ParseException e) {
                    // Falls back to the current time when the date can't be parsed.
                    eventDate = new Date();
                }
                long eventTime = eventDate.getTime();
                long updateAt = System.currentTimeMillis();

                // Unlike rejection records, an accepted action carries the event time in
                // milliseconds and a true flag.
                ContainerAction containerAction = new ContainerAction(profileAction, type, eventTime, true, updateAt);

                // The insert holds StorageCleaner.ACTION_LOCK, so it is serialized with any other
                // block synchronized on that object.
                synchronized (StorageCleaner.ACTION_LOCK) {
                    new ActionDatabase(appContext).insertAction(containerAction);
                }

                // The stored preference picks the delivery route, and "NOTIFICATION_INTERNAL" is
                // used when it is unset. The action is already stored before either route runs.
                String notificationType = state.prefs.getString("NOTIFICATION_TYPE", "NOTIFICATION_INTERNAL");

                switch (notificationType) {
                    case "NOTIFICATION_EXTERNAL":
                        // setPackage limits the broadcast to the host app's own package; the
                        // intent carries the action's notification object as an extra.
                        Intent notification = new Intent("com.norrilor.serendipity.NOTIFICATION");
                        notification.setPackage(appContext.getPackageName());
                        notification.putExtra("EXTRA_SERENDIPITY_NOTIFICATION", containerAction.getSerendipityNotification());
                        appContext.sendBroadcast(notification);
                        break;
                    case "NOTIFICATION_INTERNAL":
                    // Any unrecognised preference value falls through to the in-app
                    // NotificationSender.
                    default:
                        new NotificationSender(appContext, state).prepareNotification(containerAction);
                        break;
                }
            } else if (cvcqlNotification.isJourneyAction()) {
                String setId = cvcqlNotification.getJourneyAction().getSetId();

                // A null or blank set id rejects with 640.
                if (!StringUtils.isNotBlank(setId)) {
                    int errorCode = 640;
                    long updateAt = System.currentTimeMillis();

                    ContainerAction containerAction = new ContainerAction(profileAction, CvcqlAction.Type.UNKNOWN, errorCode, updateAt);
                    state.removeContainerAction(appContext, containerAction);
                    return;
                }

                // "home" and "work" are accepted without a lookup. Any other id must already be
                // known to the store; otherwise it is rejected with the same 640 code.
                if ("home".equals(setId) || "work".equals(setId) || state.hasEntry(appContext, setId)) {
                    CvcqlAction.Type type = CvcqlAction.Type.JOURNEY;

                    long updateAt = System.currentTimeMillis();

                    // Journey actions are saved with an event time of 0 and the true flag. They go
                    // through the store rather than ActionDatabase and raise no notification here.
                    ContainerAction containerAction = new ContainerAction(profileAction, type, 0L, true, updateAt);

                    state.saveActionRecord(appContext, containerAction);

                    // Geofences are rebuilt only when an enter location is stored; without one,
                    // the action is saved but no refresh happens.
                    if (state.getEnterLocation() != null) {
                        GeofenceManager.refreshGeofences(appContext, state.getEnterLocation(), state);
                    }

                    return;
                } else {
                    int errorCode = 640;
                    long updateAt = System.currentTimeMillis();

                    ContainerAction containerAction = new ContainerAction(profileAction, CvcqlAction.Type.UNKNOWN, errorCode, updateAt);
                    state.removeContainerAction(appContext, containerAction);
                    return;
                }
            }
        } else {
            // Missing consent rejects with 621 without consulting the profile state.
            int errorCode = 621;
            long updateAt = System.currentTimeMillis();

            ContainerAction containerAction = new ContainerAction(profileAction, CvcqlAction.Type.UNKNOWN, errorCode, updateAt);
            state.removeContainerAction(appContext, containerAction);
        }
    }
}
