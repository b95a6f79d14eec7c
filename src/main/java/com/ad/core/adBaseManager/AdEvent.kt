package com.ad.core.adBaseManager

/**
 * What an ad manager reports to its listeners: a state change of the current ad, a playhead
 * position reached, or another event, with the ad it concerns and extra data.
 */
interface AdEvent {
    val type: Type
    val ad: AdData?
    val extraAdData: Map<String, Any>?

    sealed class Type {
        sealed class State : Type() {
            object Unknown : State()
            object FirstAdWillInitialize : State()
            object Initialized : State()
            object PreparingForPlay : State()
            object ReadyForPlay : State()
            object NotUsed : State()
            object DidStartPlaying : State()
            object DidResumePlaying : State()
            object AdUpdated : State()
            object WillStartBuffering : State()
            object DidFinishBuffering : State()
            object DidPausePlaying : State()
            object PlaybackError : State()
            object DidSkip : State()
            object DidFinishPlaying : State()
            object Completed : State()
            object AllAdsCompleted : State()

            override fun toString(): String = javaClass.simpleName
        }

        /** A point of the ad's playback, as a fraction of its duration. */
        sealed class Position : Type() {
            object Loaded : Position()
            object Start : Position()
            object FirstQuartile : Position()
            object Midpoint : Position()
            object ThirdQuartile : Position()
            object Complete : Position()
            data class Progress(val position: Double) : Position()

            /** The fraction of the duration at which this position is reached. */
            @JvmName("whenToFire\$obleno_core_release")
            internal fun whenToFire(): Double = when (this) {
                Loaded, Start -> 0.0
                FirstQuartile -> 0.25
                Midpoint -> 0.5
                ThirdQuartile -> 0.75
                Complete -> 1.0
                is Progress -> position
            }

            override fun toString(): String = if (this is Progress) "Progress($position)" else javaClass.simpleName

            companion object {
                fun defaultPositions(): List<Position> = listOf(Loaded, Start, FirstQuartile, Midpoint, ThirdQuartile, Complete)
            }
        }

        sealed class Other : Type() {
            object Prepare : Other()
            object AdAdded : Other()
            object AdRemoved : Other()
            object EmptyAd : Other()
            object VolumeChanged : Other()
            object Error : Other()

            override fun toString(): String = javaClass.simpleName
        }
    }

    enum class ExtraAdDataKeys(val rawValue: String) {
        EVENT_VOLUME_KEY("volume"),
        EVENT_NO_AD_URL_KEY("noAdUrl")
    }
}
