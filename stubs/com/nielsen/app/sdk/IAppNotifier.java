// Stand-in for the Nielsen App SDK's IAppNotifier (not served by any reachable registry): the SDK
// event callback this project implements.
package com.nielsen.app.sdk;

public interface IAppNotifier {
    void onAppSdkEvent(long timestamp, int code, String description);
}
