/*
 * Receives timed cue batches; a lambda can implement it.
 */
package sinks

import subtitles.TimedCues

fun interface CueSink {
    fun consume(cues: TimedCues)
}
