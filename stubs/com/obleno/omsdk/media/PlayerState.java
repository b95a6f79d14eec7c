// Stand-in for the Open Measurement SDK's PlayerState (the OM SDK, carried here under
// com.obleno.omsdk, is not served by any registry): the project passes its values through only.
package com.obleno.omsdk.media;

public enum PlayerState {
}
