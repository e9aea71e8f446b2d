/*
 * Declares media extractors and a factory that creates a fresh array of them.
 */
package extractor

/**
 * Reads media samples from a container format.
 */
interface MediaExtractor

fun interface MediaExtractorsFactory {
    fun createExtractors(): Array<MediaExtractor>
}
