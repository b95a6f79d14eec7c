/*
 * Maps the output proto's level and jackPlugged flag into an OutputModel. Unset values take
 * protobuf defaults.
 */
package com.obleno.datacollector.mapper

import com.obleno.datacollector.internal.model.OutputModel
import com.obleno.datacollector.internal.proto.messages.Common

internal class OutputMapper {
    fun instanceFromProtoStructure(output: Common.Output): OutputModel {
        return OutputModel(level = output.level,
                           jackPlugged = output.jackPlugged)
    }
}
