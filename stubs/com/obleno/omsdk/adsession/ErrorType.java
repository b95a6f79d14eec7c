// Stand-in for the Open Measurement SDK's ErrorType (the OM SDK, carried here under
// com.obleno.omsdk, is not served by any registry): how an error reported to a session is filed.
package com.obleno.omsdk.adsession;

public enum ErrorType {
    GENERIC,
    VIDEO
}
