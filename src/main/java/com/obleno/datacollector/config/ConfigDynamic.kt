package com.obleno.datacollector.config

/**
 * The motion sensor collector's settings: a window of collectDuration seconds every cycleInterval
 * seconds, each sensor sampled at its frequency in Hz (0: not sampled).
 */
data class ConfigDynamic(
    val enabled: Boolean,
    val dataFormat: DataFormatEnum,
    val cycleInterval: Double,
    val collectDuration: Double,
    val accelerometer: Sensor,
    val gyroscope: Sensor
) {
    data class Sensor(val frequency: Int)
}
