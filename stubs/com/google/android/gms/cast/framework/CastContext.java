// Stand-in for Play services cast's CastContext (not served by any reachable registry): only the
// members this project calls. One shared instance; its SessionManager starts with no session.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

public class CastContext {

    private static CastContext sharedInstance;

    private final SessionManager sessionManager;
    private String receiverApplicationId = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;

    private CastContext(Context context) {
        sessionManager = new SessionManager(this, MediaRouter.getInstance(context));
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext(context);
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void setReceiverApplicationId(String applicationId) {
        this.receiverApplicationId = applicationId;
    }

    String receiverApplicationId() {
        return receiverApplicationId == null
                ? CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID : receiverApplicationId;
    }
}
