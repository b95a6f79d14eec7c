// Stand-in for the Sourcepoint consent SDK (not served by the registry): a native consent message.
package com.sourcepoint.cmplibrary.core.nativemessage;

public class MessageStructure {
}
