package com.obleno.datacollector.endpoint

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import com.obleno.common.Utils
import com.obleno.datacollector.internal.model.SensorDataModel

/** Adds each accelerometer sample to the collector's window while it is collecting. */
internal class AccelerometerListener(private val collector: DynamicDataCollector) : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent) {
        synchronized(collector) {
            if (collector.isActivelyCollecting) {
                collector.accDataList.add(SensorDataModel(event.values[0].toDouble(), event.values[1].toDouble(),
                    event.values[2].toDouble(), Utils.currentTimeMillis))
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
