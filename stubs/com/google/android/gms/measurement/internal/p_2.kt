// Stand-in for the cue encoder, whose class has an obfuscated name.
package com.google.android.gms.measurement.internal

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

object p_2 {
    /**
     * The duration, the number of cues and each cue's text, as bytes.
     */
    fun c(durationUs: Long, cues: List<Any?>): ByteArray {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { out ->
            out.writeLong(durationUs)
            out.writeInt(cues.size)
            cues.forEach { out.writeUTF(it.toString()) }
        }
        return bytes.toByteArray()
    }
}
