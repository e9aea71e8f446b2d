// Stand-in for media3's cue encoder.
package androidx.media3.extractor.text

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

class CueEncoder {
    /**
     * The duration, the number of cues and each cue's text, as bytes.
     */
    fun encode(cues: List<Any?>, durationUs: Long): ByteArray {
        val bytes = ByteArrayOutputStream()
        // Media3's encoder marshals each cue's Bundle through a Parcel instead.
        DataOutputStream(bytes).use { out ->
            out.writeLong(durationUs)
            out.writeInt(cues.size)
            cues.forEach { out.writeUTF(it.toString()) }
        }
        return bytes.toByteArray()
    }
}
