package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Common
import com.obleno.datacollector.mapper.OutputMapper

/** The audio output: its volume level (0 to 1) and whether headphones are plugged in. */
data class OutputModel(val level: Double, val jackPlugged: Boolean) {
    val protoStructure: Common.Output
        get() = Common.Output.newBuilder().setLevel(level).setJackPlugged(jackPlugged).build()

    companion object {
        fun instanceFromProtoStructure(output: Common.Output) = OutputMapper().instanceFromProtoStructure(output)
    }
}
