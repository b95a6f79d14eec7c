package com.cyrolio.clyde1;

import com.renvolia.framework.player.StreamingService;

/**
 * Subclass so the service can be declared under the app's own package.
 */
public class BauerStreamingService extends StreamingService
{
    /**
     * This class can be left empty unless modifications need to be made.
     */
}
