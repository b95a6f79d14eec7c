package com.obleno.interactivead.speech

import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.ad.core.AdSDK
import com.ad.core.utils.common.extension.toSecondsTimestamp
import com.obleno.interactivead.data.DetectionEventType
import com.obleno.interactivead.detector.BaseDetector
import com.obleno.interactivead.internal.model.DetectorParams
import com.obleno.interactivead.internal.model.MethodTypeData
import com.obleno.interactivead.manager.ActiveAdListener

/**
 * Detects the user answering by voice: the first phrase the speech recognizer hears is the
 * answer; silence or no match listens again.
 */
class SpeechDetector(override val methodTypeData: MethodTypeData) : BaseDetector(), RecognitionListener {

    override var defaultExtendableTime: Double = 10.0

    private var recognizer: SpeechRecognizer? = null
    private val recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)

    init {
        initialInactivityTime =
            (methodTypeData.params as? DetectorParams)?.initialInactivityTimeInMillis?.toSecondsTimestamp()
    }

    override fun getInitialInactivityTime(): Double? = initialInactivityTime

    override fun setInitialInactivityTime(initialInactivityTime: Double?) {
        this.initialInactivityTime = initialInactivityTime
    }

    override fun start() {
        val context = AdSDK.applicationContext
        if (context == null || !SpeechRecognizer.isRecognitionAvailable(context)) {
            notifyError("Speech recognition unavailable")
            return
        }
        recognizer = SpeechRecognizer.createSpeechRecognizer(context).apply {
            setRecognitionListener(this@SpeechDetector)
            startListening(recognizerIntent)
        }
        (listener?.get() as ActiveAdListener?)?.logDidStart()
    }

    override fun stop() {
        recognizer?.destroy()
        recognizer = null
        (listener?.get() as ActiveAdListener?)?.logDidStop()
    }

    override fun pause() {
        recognizer?.cancel()
        (listener?.get() as ActiveAdListener?)?.logDidPause()
    }

    override fun resume() {
        recognizer?.startListening(recognizerIntent)
        (listener?.get() as ActiveAdListener?)?.logDidResume()
    }

    override fun onResults(results: Bundle?) {
        val phrase = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
        if (phrase.isNullOrBlank()) {
            recognizer?.startListening(recognizerIntent)
            return
        }
        (listener?.get() as ActiveAdListener?)?.didDetect(this, ACTION_ID)
        listener?.get()?.detectionTrackingEvents(
            this,
            DetectionEventType.DETECTED,
            mapOf(
                DETECTION_TIME_OFFSET_IN_MILLIS to (startTimeLogic.getElapsedTime() * 1000).toLong().toString(),
                RECOGNIZED_PHRASE to phrase,
            )
        )
        stop()
        resetState()
    }

    override fun onError(error: Int) {
        when (error) {
            SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> recognizer?.startListening(recognizerIntent)
            else -> notifyError("Speech recognition error $error")
        }
    }

    private fun notifyError(message: String) {
        (listener?.get() as ActiveAdListener?)?.didFail(this, Error(message))
        listener?.get()?.detectionTrackingEvents(this, DetectionEventType.ERROR, null)
        resetState()
    }

    override fun onReadyForSpeech(params: Bundle?) {}
    override fun onBeginningOfSpeech() {}
    override fun onRmsChanged(rmsdB: Float) {}
    override fun onBufferReceived(buffer: ByteArray?) {}
    override fun onEndOfSpeech() {}
    override fun onPartialResults(partialResults: Bundle?) {}
    override fun onEvent(eventType: Int, params: Bundle?) {}

    companion object {
        const val ACTION_ID = 0
        const val DETECTION_TIME_OFFSET_IN_MILLIS = "speechTimeOffset"
        const val RECOGNIZED_PHRASE = "speechPhrase"
    }
}
