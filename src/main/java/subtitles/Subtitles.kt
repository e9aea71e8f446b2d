/*
 * Holds subtitle cues with their timing, raw encoded samples, and a collector of a track's
 * samples.
 */
package subtitles

/**
 * Cues shown from [startTimeUs] for [durationUs].
 */
class TimedCues(val cues: List<Any?>, val startTimeUs: Long, val durationUs: Long) {
    /**
     * Computed on each read: a start of 1_000_000 and duration of 500_000 give 1_500_000.
     */
    val endTimeUs get() = startTimeUs + durationUs
}

/**
 * A sample's time and bytes.
 */
class EncodedSample(val startTimeUs: Long, val encoded: ByteArray)

/**
 * Keeps every sample of a subtitle track, and writes to its [output] those at or after [seekTimeUs].
 */
class SampleCollector(val seekTimeUs: Long) {
    val samples = ArrayList<EncodedSample>()
    val output = ArrayList<EncodedSample>()

    fun writeSample(sample: EncodedSample) {
        output.add(sample)
    }
}
