/*
 * Declares a playback analytics listener and a collector whose public fields record a pending
 * error, dropped and played frames, and a load error type.
 */
package analytics

import playback.PlayerError

/**
 * Listens to the events of a playback.
 */
interface PlaybackAnalyticsListener

/**
 * When in a playback an event happened.
 */
class PlaybackEventTime

/**
 * Gathers what a playback went through: its pending error, the frames dropped and played, and the
 * data type of its last failed load.
 */
class PlaybackMetricsCollector : PlaybackAnalyticsListener {
    var pendingPlayerError: PlayerError? = null
    var droppedFrames = 0L
    var playedFrames = 0L
    var ioErrorType = 0
}
