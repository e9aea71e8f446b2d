// Stand-in for media3's FLAC extension, which is not served. It has no native part to load, so it
// is always available.
package androidx.media3.decoder.flac

import extractor.MediaExtractor

object FlacLibrary {
    /**
     * Media3's isAvailable reports whether its native library loaded.
     */
    @JvmStatic
    fun isAvailable() = true
}

class FlacExtractor(val flags: Int) : MediaExtractor
