// Stand-in for the Sourcepoint consent SDK (not served by the registry): the controller of a native message.
package com.sourcepoint.cmplibrary;

public interface NativeMessageController {
}
