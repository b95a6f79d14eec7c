package com.obleno.datacollector.internal.model

import com.obleno.datacollector.internal.proto.messages.Polling

/** Whether music is playing and the audio mode (normal, ringtone, call, communication). */
data class AudioSessionModel(val musicActive: Boolean, val mode: Int) {
    val protoStructure: Polling.AudioSession
        get() = Polling.AudioSession.newBuilder().setMusicActive(musicActive).setMode(mode).build()

    companion object {
        fun instanceFromProtoStructure(audioSession: Polling.AudioSession) = AudioSessionModel(audioSession.musicActive, audioSession.mode)
    }
}
