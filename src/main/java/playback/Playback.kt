/*
 * Declares the value types a player reports (timed metadata, metadata snapshots, audio settings
 * and errors whose message may be null) and a listener for their events, which PlayerListener also
 * names.
 */
package playback

import cues.CueBatch

class TimedMetadata

class AudioSettings

class MetadataSnapshot

class PlayerError(message: String?) : Exception(message)

/**
 * Hears what a player does; each event it does not care for passes by.
 */
interface PlaybackListener {
    fun onMetadata(metadata: TimedMetadata) {}

    fun onMediaMetadataChanged(mediaMetadata: MetadataSnapshot) {}

    fun onAudioAttributesChanged(audioAttributes: AudioSettings) {}

    fun onCues(cues: CueBatch) {}
}

typealias PlayerListener = PlaybackListener
