/*
 * Fetches one advert at a time through a reused TritonAdvertFeed, hands the result to a listener
 * to display, and posts a hide callback on the application's handler after the requested duration.
 * requestAd stores the duration, prepares the feed and registers this object as its observer;
 * update detaches it on the first notification, so each request displays at most once. The
 * listener must be set before a result arrives, since update and the timer call it directly.
 * sendTrackingEvents requests each tracking URL on a new thread with a client built once and
 * reused.
 */
package com.renvolia.framework.model.okhttp3;

import android.util.Log;

import com.renvolia.framework.controller.MainApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TritonAdvertManager extends Observable implements Observer {

    public interface TritonAdvertManagerListener {
        void onDisplayAd(TritonAdvert advert);
        void onHideAd();
    }

    private static final String TAG = "TritonAdvertManager";

    private TritonAdvertManagerListener listener;

    /**
     * Supplies the handler that runs the hide timer and the builder for the tracking client.
     */
    private MainApplication app = MainApplication.getInstance();

    private static TritonAdvertManager instance = null;

    private TritonAdvertFeed tritonAdvertFeed;

    protected TritonAdvertManager() {
    }

    public static TritonAdvertManager getInstance() {
        if(instance == null) {
            instance = new TritonAdvertManager();
        }
        return instance;
    }

    public void setListener(TritonAdvertManagerListener listener) {
        Log.d(TAG, "setListener()");
        this.listener = listener;
    }

    /**
     * Overwritten by every request and read only when its advert arrives.
     */
    private int durationMs = 0;
    public void requestAd(String url, int durationMs) {
        Log.d(TAG, "requestAd(" + url + ", " + durationMs + ")");

        // store duration
        this.durationMs = durationMs;

        // create or stop feed
        if (tritonAdvertFeed == null) {
            tritonAdvertFeed = new TritonAdvertFeed();
            tritonAdvertFeed.setUpdateInterval(-1);
            tritonAdvertFeed.setMaxLoadErrors(0);
        }
        else {
            // A single feed is reused across requests; an existing one is stopped before its URL
            // is replaced.
            tritonAdvertFeed.stopFeed();
        }

        // Re-adding is needed because update removes this observer after each result; Observable
        // ignores an observer already registered.
        tritonAdvertFeed.addObserver(this);
        tritonAdvertFeed.setUrl(url);
        tritonAdvertFeed.startFeed();
    }

    @Override
    public void update(Observable observable, Object object) {
        // Ignores notifications from anything but the current feed; the payload is cast to
        // TritonAdvert.
        if (observable == tritonAdvertFeed) {
            Log.d(TAG, "observable == tritonAdvertFeed");
            // Detaching and stopping before display keeps a later notification from showing a
            // second advert.
            tritonAdvertFeed.deleteObserver(this);
            tritonAdvertFeed.stopFeed();
            listener.onDisplayAd((TritonAdvert) object);
            // The countdown starts after display, so durationMs measures on-screen time.
            setAdvertDisplayTimer();
        }
    }

    private Runnable onAdvertDisplayTimerTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "onAdvertDisplayTimerTask()");
            listener.onHideAd();
        }
    };

    protected void setAdvertDisplayTimer() {
        Log.d(TAG, "setAdvertDisplayTimer()");
        Log.d(TAG, "durationMs: " + durationMs);

        // remove the tasks and re-add
        app.handler.removeCallbacks(onAdvertDisplayTimerTask);
        app.handler.postDelayed(onAdvertDisplayTimerTask, durationMs);
    }

    protected void stopAdvertDisplayTimer() {
        Log.d(TAG, "stopAdvertDisplayTimer()");

        // Cancels a pending hide without calling the listener.
        app.handler.removeCallbacks(onAdvertDisplayTimerTask);
    }

    /**
     * Built lazily by the first tracking thread and reused by later ones.
     */
    private OkHttpClient client;
    public void sendTrackingEvents(ArrayList<String> trackingEvents) {
        Log.d(TAG, "sendTrackingEvents()");

        // send the tracking events
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // check we have some tracking events to work with
                if (trackingEvents == null) return;

                // make a client if we don't have one
                if (client == null) {
                    client = app.buildClient();
                }

                // send each tracking event
                for (String trackingEvent : trackingEvents) {
                    Log.d(TAG, "Request: " + trackingEvent.trim());
                    // An unreachable host or a malformed URL is caught here and the loop moves on
                    // to the next event.
                    try {
                        Request request = new Request.Builder().url(trackingEvent).build();
                        Response response = client.newCall(request).execute();
                        // Only 200 counts as success; every other code is logged as an error and
                        // not retried.
                        if (response.code() == 200) {
                            Log.d(TAG, "Response: " + response.code());
                        }
                        else {
                            Log.e(TAG, "Response: " + response.code());
                        }
                        // release the connection
                        response.close();
                    } catch (IOException | IllegalArgumentException e) {
                        // ignore
                    }
                }
            }
        });
        thread.start();
    }
}
