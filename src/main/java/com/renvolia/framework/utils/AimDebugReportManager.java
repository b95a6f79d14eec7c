/*
 * Builds a debug report and hands it to an email app as an ACTION_SEND_MULTIPLE intent.
 * generateReport joins device, build and network text from DebugReportUtils and collects up to
 * three attachment URIs. Registered listeners may then rewrite the text and add URIs. A single
 * shared instance keeps the context from the first getInstance call, along with the listener list.
 */
package com.renvolia.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.text.Html;

import com.renvolia.framework.R;

import java.util.ArrayList;
import java.util.List;

public class AimDebugReportManager {

    private Context context;
    private List<AimDebugReportListener> listeners;
    private String updatedReport;

    /**
     * Listeners are kept unique by equals, so adding the same listener twice has no effect.
     */
    public void addListener(AimDebugReportListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AimDebugReportListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    protected AimDebugReportManager(Context ctx) {
        context = ctx;
        listeners = new ArrayList<AimDebugReportListener>();
    }

    private static AimDebugReportManager instance = null;

    /**
     * Not synchronized. Once the instance exists, the context passed in later calls is ignored.
     */
    public static AimDebugReportManager getInstance(Context context) {
        if (instance == null)
            instance = new AimDebugReportManager(context);

        return instance;
    }

    public void generateReport() {

        String debugReport = "";

        debugReport += DebugReportUtils.getBuildVersion(context);

        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("vnd.android.cursor.item/email");

        debugReport += DebugReportUtils.getVersionOSCode();

        debugReport += DebugReportUtils.getDevice();

        debugReport += DebugReportUtils.getNetworkType(context);

        debugReport += DebugReportUtils.getBuildType();

        debugReport += DebugReportUtils.getDeviceId(context);

        List<Uri> uris = new ArrayList<Uri>();
        Uri uri = DebugReportUtils.addPlayoutToUri(context);
        if (uri != null) {
            uris.add(uri);
        }

        uri = DebugReportUtils.addStationsToUri(context);
        if (uri != null) {
            uris.add(uri);
        }

        uri = DebugReportUtils.addCurrentStationToUri(context);
        if (uri != null) {
            uris.add(uri);
        }

        // updateListeners stores the final text in updatedReport as a side effect, so it must run
        // before that field is read back.
        uris = updateListeners(uris, debugReport);
        debugReport = updatedReport;

        if (!uris.isEmpty()) {
            // Replaces the process-wide StrictMode VM policy with one that detects nothing, before
            // file URIs are put on the intent.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            // The cast holds because uris is always an ArrayList here: it is created as one, and
            // updateListeners returns that same list.
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) uris);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                "Debug info for " + context.getString(R.string.app_name));
        // The report text is parsed as HTML, so its pieces may contain markup.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(debugReport + ""));

        context.startActivity(emailIntent);
    }

    private List<Uri> updateListeners(List<Uri> uris, String debugReport) {
        // The field starts from the unchanged text, so the caller reads it back even when no
        // listeners are registered.
        updatedReport = debugReport;
        if (Utils.isEmpty(listeners)) {
            return uris;
        }

        for (AimDebugReportListener l : listeners) {
            if (l != null) {

                // if the implemented interface has some string data, it should implement
                // addStringData with a non-null body.
                // report string should still be updated
                String text = l.addStringData(debugReport);
                // Each listener receives the text as rewritten by earlier listeners; a null return
                // keeps the current text.
                if (text != null) {
                    debugReport = text;
                    updatedReport = text;
                }

                // if the implemented interface has some Uri data, it should implement
                // addUriData with a non-null body.
                // This list of Uri should still be added to the file attachments
                if (l.addUriData(debugReport) != null) {
                    // Listener URIs are appended only when the list already holds at least one
                    // URI.
                    if (!Utils.isEmpty(uris))
                        uris.addAll(l.addUriData(debugReport));
                }
            }
        }

        return uris;
    }

    public interface AimDebugReportListener {
        String addStringData(String debugReport);

        ArrayList<Uri> addUriData(String debugReport);
    }
}
