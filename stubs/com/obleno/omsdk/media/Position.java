// Stand-in for the Open Measurement SDK's media Position (the OM SDK, carried here under
// com.obleno.omsdk, is not served by any registry): where the ad stands in its content.
package com.obleno.omsdk.media;

public enum Position {
    STANDALONE
}
