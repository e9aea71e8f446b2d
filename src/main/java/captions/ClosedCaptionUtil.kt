/*
 * Parses SEI payloads for caption data. consumeSeiMessage walks the messages one after another,
 * copies each payload, and passes ITU-T T.35 payloads from ATSC to consumeUserData.
 * consumeUserData checks the GA94 header and appends one EncodedSample with the cc_data bytes to
 * every output list, and all outputs share the same byte array.
 */
package captions

import buffers.ParsableBuffer
import java.nio.ByteBuffer
import subtitles.EncodedSample

/**
 * Finds CEA-608/708 caption data (ATSC "GA94" user data of type 3) and writes its cc_data bytes to
 * each output as one sample at the given time.
 */
object ClosedCaptionUtil {
    private const val PAYLOAD_TYPE_ITU_T_T35 = 4
    private const val COUNTRY_CODE_US = 0xB5
    private const val PROVIDER_CODE_ATSC = 0x31
    private const val USER_IDENTIFIER_GA94 = 0x47413934
    private const val USER_DATA_TYPE_CC = 3

    /**
     * Reads the SEI messages in [buffer]; the type and the size of each are a run of 0xFF bytes,
     * added up, and a last byte. Only ITU-T T.35 messages from ATSC carry captions.
     */
    @JvmStatic
    fun consumeSeiMessage(presentationTimeUs: Long, buffer: ParsableBuffer, outputs: List<MutableList<EncodedSample>>) {
        // A type and a size need at least two bytes, so a single trailing byte ends the loop.
        while (buffer.remaining() > 1) {
            val type = readCoded(buffer)
            val size = readCoded(buffer)
            // A declared size larger than what remains stops parsing and leaves the rest unread.
            if (size > buffer.remaining()) return
            val payload = ByteBuffer.wrap(ByteArray(size).also { buffer.get(it) })
            if (type == PAYLOAD_TYPE_ITU_T_T35 && size >= 3 && unsigned(payload) == COUNTRY_CODE_US && payload.short.toInt() == PROVIDER_CODE_ATSC) {
                consumeUserData(presentationTimeUs, payload, outputs)
            }
        }
    }

    /**
     * Reads user data that starts with the "GA94" identifier; the cc_count is in the low five bits
     * of the byte after the type, and one em_data byte comes before the cc_count triplets.
     */
    @JvmStatic
    fun consumeUserData(presentationTimeUs: Long, buffer: ParsableBuffer, outputs: List<MutableList<EncodedSample>>) {
        // Seven bytes cover the four-byte identifier, the type byte, the count byte and em_data.
        if (buffer.remaining() < 7 || buffer.int != USER_IDENTIFIER_GA94 || unsigned(buffer) != USER_DATA_TYPE_CC) return
        val ccCount = unsigned(buffer) and 0x1F
        buffer.get()
        // A count byte of 0xC3 gives 3 triplets, so 9 bytes. If fewer than that remain, only the
        // remaining bytes are taken.
        val ccData = ByteArray(minOf(ccCount * 3, buffer.remaining())).also { buffer.get(it) }
        outputs.forEach { it.add(EncodedSample(presentationTimeUs, ccData)) }
    }

    private fun readCoded(buffer: ParsableBuffer): Int {
        var value = 0
        do {
            val b = unsigned(buffer)
            // The bytes 0xFF, 0xFF, 0x05 add up to 515.
            value += b
        } while (b == 0xFF && buffer.hasRemaining())
        return value
    }

    private fun unsigned(buffer: ParsableBuffer) = buffer.get().toInt() and 0xFF
}
