// Stand-in for the Open Measurement SDK's CreativeType (the OM SDK, carried here under
// com.obleno.omsdk, is not served by any registry): the kind of creative a session measures.
package com.obleno.omsdk.adsession;

public enum CreativeType {
    AUDIO,
    VIDEO
}
