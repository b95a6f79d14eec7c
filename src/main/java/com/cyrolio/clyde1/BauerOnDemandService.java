package com.cyrolio.clyde1;

import com.renvolia.framework.player.OnDemandService;

/**
 * Subclass so the service can be declared under the app's own package.
 */
public class BauerOnDemandService extends OnDemandService
{
    /**
     * This class can be left empty unless modifications need to be made.
     */
}
