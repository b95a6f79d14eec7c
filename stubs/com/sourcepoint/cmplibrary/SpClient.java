// Stand-in for the Sourcepoint consent SDK (not served by the registry): the app's listener.
package com.sourcepoint.cmplibrary;

import android.view.View;

import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure;
import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;

import org.json.JSONObject;

public interface SpClient {
    void onNativeMessageReady(MessageStructure message, NativeMessageController messageController);

    ConsentAction onAction(View view, ConsentAction consentAction);

    void onSpFinished(SPConsents spConsents);

    void onMessageReady(JSONObject message);

    void onError(Throwable error);

    void onConsentReady(SPConsents spConsents);

    void onNoIntentActivitiesFound(String url);

    void onUIFinished(View view);

    void onUIReady(View view);
}
