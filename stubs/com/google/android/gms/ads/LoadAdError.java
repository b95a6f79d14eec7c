// Stand-in for Play services ads' LoadAdError (Play services cannot run here): why an ad did not
// load; here always a no-fill.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
