// Stand-in for the Sourcepoint consent SDK (not served by the registry): a user's action on a message.
package com.sourcepoint.cmplibrary.model;

public class ConsentAction {
}
