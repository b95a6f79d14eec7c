package com.obleno.datacollector.endpoint

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import com.obleno.common.Utils
import com.obleno.datacollector.internal.model.SensorDataModel

/** Adds each gyroscope sample to the collector's window while it is collecting. */
internal class GyroscopeListener(private val collector: DynamicDataCollector) : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent) {
        synchronized(collector) {
            if (collector.isActivelyCollecting) {
                collector.gyroDataList.add(SensorDataModel(event.values[0].toDouble(), event.values[1].toDouble(),
                    event.values[2].toDouble(), Utils.currentTimeMillis))
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
