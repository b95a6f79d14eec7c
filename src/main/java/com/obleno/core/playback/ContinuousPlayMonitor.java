package com.obleno.core.playback;

/**
 * Holds a replaceable ContinuousPlayTimer and starts or stops the monitoring of it.
 */
public interface ContinuousPlayMonitor {

    ContinuousPlayTimer getContinuousPlay();

    void setContinuousPlay(ContinuousPlayTimer continuousPlayTimer);

    void startMonitoring();

    void stopMonitoring();
}
