/*
 * Pairs optional primitive commands with a payload. clean rebuilds the node with a cleaned payload
 * and the same commands.
 */
package com.welredor.queryengine.state

data class StateNode(val commands: PrimitiveCommands?, val payload: StatePayload) {
  companion object {
    @JvmStatic
    @JvmName("apply")
    fun apply(cmds: PrimitiveCommands?, payload: StatePayload): StateNode = StateNode(cmds, payload)
  }

  fun clean(): StateNode = StateNode(commands, payload.clean())

  fun isEmpty(): Boolean = payload.isEmpty
}
