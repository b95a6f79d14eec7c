package com.obleno.datacollector.config

/** How a collector encodes the body it posts. */
enum class DataFormatEnum {
    JSON,
    PROTOBUF
}
