package com.cyrolio.clyde1.receiver;

import com.cyrolio.clyde1.BauerOnDemandService;
import com.cyrolio.clyde1.BauerStreamingService;

/**
 * Subclass so the receiver can be declared under the app's own package; media buttons go to the
 * app's own services.
 */
public class StreamingIntentReceiver extends com.renvolia.framework.receiver.StreamingIntentReceiver
{
    @Override
    protected Class getStreamingServiceClass()
    {
        return BauerStreamingService.class;
    }

    @Override
    protected Class getOnDemandServiceClass()
    {
        return BauerOnDemandService.class;
    }
}
