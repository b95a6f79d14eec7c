package com.cyrolio.clyde1.receiver;

/**
 * Subclass so the receiver can be declared under the app's own package.
 */
public class StreamingIntentReceiver extends com.renvolia.framework.receiver.StreamingIntentReceiver
{
    /**
     * This class can be left empty unless modifications need to be made.
     */
}
