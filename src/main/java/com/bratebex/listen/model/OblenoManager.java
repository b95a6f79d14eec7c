package com.bratebex.listen.model;

import com.ad.core.AdSDK;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.UrlDecoratedListener;
import com.renvolia.framework.player.UrlDecorationListener;

/**
 * The app's side of the ad SDK: starts it with the application's context, and sees the stream
 * URLs the streaming service plays, keeping the last live one.
 */
public class OblenoManager implements UrlDecorationListener {

    private static OblenoManager instance;

    private boolean initialised = false;
    private String currentStreamUrl = "";

    public static synchronized OblenoManager getInstance() {
        if (instance == null) {
            instance = new OblenoManager();
        }
        return instance;
    }

    /**
     * Starts the ad SDK once, as soon as the application exists.
     */
    public void initObleNo() {
        MainApplication app = MainApplication.getInstance();
        if (initialised || app == null) {
            return;
        }
        AdSDK.INSTANCE.initialize(app);
        initialised = true;
    }

    /**
     * Has the streaming service hand its URLs to this manager before it plays them.
     */
    public void setUrlDecorationListener() {
        MainApplication app = MainApplication.getInstance();
        if (app != null && app.streamingServiceBinder != null) {
            app.streamingServiceBinder.urlDecorationListener = this;
        }
    }

    /**
     * The last live stream URL played, or an empty string before any.
     */
    public String getCurrentStreamUrl() {
        return currentStreamUrl;
    }

    @Override
    public void decorateOnDemandUrl(String url, UrlDecoratedListener listener) {
        listener.onOnDemandUrlDecorated(url);
    }

    @Override
    public void decorateLiveUrl(String url, UrlDecoratedListener listener) {
        currentStreamUrl = url;
        listener.onLiveUrlDecorated(url);
    }
}
