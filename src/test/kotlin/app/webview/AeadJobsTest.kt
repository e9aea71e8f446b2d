/*
 * Checks the handler's Tink work under Robolectric. KMS keys and parameters must survive a round
 * trip through KeyRecord and back, and malformed records must be refused. For each handler kind
 * from 18 to 25, the created primitive must be an AEAD that puts the shared TINK prefix before its
 * ciphertexts, decrypts its own output and rejects tampered input. Tink's AEAD config and an
 * in-memory KMS client are registered once, in a @BeforeClass method, before any test runs.
 */
package app.webview

import aeadkeys.AesCtrHmacKeyData
import aeadkeys.AesCtrHmacParams
import aeadkeys.AesEaxKeyData
import aeadkeys.AesGcmKeyData
import aeadkeys.AesGcmSivKeyData
import aeadkeys.AesParams
import aeadkeys.ChaChaKeyData
import aeadkeys.KmsEnvelopeKeyData
import aeadkeys.KmsEnvelopeParams
import aeadkeys.LegacyKmsKeyData
import aeadkeys.LegacyKmsParams
import aeadkeys.SecretBytes
import com.google.crypto.tink.Aead
import com.google.crypto.tink.KmsClients
import com.google.crypto.tink.aead.LegacyKmsAeadParameters.Variant
import com.google.crypto.tink.aead.PredefinedAeadParameters
import com.google.crypto.tink.proto.AesGcmKey
import com.google.crypto.tink.proto.KmsAeadKey
import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.util.Bytes
import java.security.GeneralSecurityException
import kms.InMemoryKms
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import proto.KeyMaterialKind
import proto.KmsKeyMessage
import proto.PrefixType
import registration.AeadRegistration
import serialization.KeyRecord
import serialization.LegacyKeyHolder
import serialization.OutputPrefixes

@RunWith(RobolectricTestRunner::class)
class AeadJobsTest {
    /**
     * Kind 0 serves the serialization calls; the create tests build handlers with their own kinds.
     */
    private val handler = WebViewPigeonHandler(0)
    /**
     * The type URL that every serialized KMS key record must carry.
     */
    private val keyUrl = "type.googleapis.com/google.crypto.tink.KmsAeadKey"

    @Test
    fun kmsKeyAndParametersSurviveSerialization() {
        // Variant.TINK with id 7 must turn into a TINK prefix type and an id requirement of 7.
        val record = handler.serializeKey(LegacyKmsKeyData.create(LegacyKmsParams("memory-kms://a", Variant.TINK), 7))
        assertEquals(listOf(keyUrl, PrefixType.TINK, 7), listOf(record.typeUrl, record.outputPrefixType, record.idRequirement))
        // The record's bytes must parse as a KmsAeadKey proto whose params keep the URI.
        assertEquals("memory-kms://a", KmsAeadKey.parseFrom(record.value).params.keyUri)
        val key = handler.parseKey(record) as LegacyKmsKeyData
        assertEquals(listOf("memory-kms://a", Variant.TINK, 7), listOf(key.parameters.keyUri, key.parameters.variant, key.idRequirement))
        // The TINK prefix is start byte 1 followed by id 7 as four big-endian bytes.
        assertArrayEquals(byteArrayOf(1, 0, 0, 0, 7), key.outputPrefix.toByteArray())

        // NO_PREFIX parameters have no id and must still come back unchanged.
        val params = handler.parseParameters(handler.serializeParameters(LegacyKmsParams("memory-kms://b", Variant.NO_PREFIX))) as LegacyKmsParams
        assertEquals(listOf("memory-kms://b", Variant.NO_PREFIX), listOf(params.keyUri, params.variant))
    }

    @Test
    fun malformedKeyRecordsAreRejected() {
        // The proto parses but sets version 1, which the test at 593 expects to be refused.
        val value = KmsAeadKey.newBuilder().setVersion(1).build().toByteString()
        // Every record here is REMOTE material with no id requirement.
        fun record(url: String, value: ByteString, type: PrefixType) = KeyRecord.create(url, value, KeyMaterialKind.REMOTE, type, null)
        // A type URL other than the KMS one is refused with IllegalArgumentException, not
        // GeneralSecurityException.
        assertThrows(IllegalArgumentException::class.java) { handler.parseKey(record("wrong", value, PrefixType.RAW)) }
        assertThrows(GeneralSecurityException::class.java) { handler.parseKey(record(keyUrl, value, PrefixType.RAW)) }
        // A single 0xFF byte is not a valid proto, so parsing must fail.
        assertThrows(GeneralSecurityException::class.java) { handler.parseKey(record(keyUrl, ByteString.copyFrom(byteArrayOf(-1)), PrefixType.RAW)) }
        // A default proto, version 0 with empty params, so only the prefix type decides the two
        // failures below.
        val ok = KmsKeyMessage.newBuilder().build().toByteString()
        // CRUNCHY and TINK require an id, so these records without one must fail.
        assertThrows(GeneralSecurityException::class.java) { handler.parseKey(record(keyUrl, ok, PrefixType.CRUNCHY)) }
        assertThrows(GeneralSecurityException::class.java) { handler.parseKey(record(keyUrl, ok, PrefixType.TINK)) }
    }

    @Test
    fun eachKindMakesAnAeadThatPrefixesItsCiphertexts() {
        // One prefix shared by all kinds: TINK with id 5, five bytes in all.
        val prefix = OutputPrefixes.tink(5)
        // A 16-byte key whose bytes count up from 0.
        val aesKey = SecretBytes(Bytes.copyFrom(ByteArray(16) { it.toByte() }))
        // A 32-byte key built the same way, for HMAC and ChaCha.
        val longKey = SecretBytes(Bytes.copyFrom(ByteArray(32) { it.toByte() }))
        // The proto form of the 16-byte key, for the record-only key of kind 18.
        val gcmKey = AesGcmKey.newBuilder().setKeyValue(ByteString.copyFrom(aesKey.data.toByteArray())).build().toByteString()
        // Maps each handler kind to a key that kind must accept; kinds 18 and 24 set id 5
        // themselves, so they must yield the same prefix.
        val keys = mapOf(
            18 to LegacyKeyHolder(KeyRecord.create("type.googleapis.com/google.crypto.tink.AesGcmKey", gcmKey, KeyMaterialKind.SYMMETRIC, PrefixType.TINK, 5)),
            19 to AesCtrHmacKeyData(AesCtrHmacParams(16, 16, "SHA256"), aesKey, longKey, prefix),
            20 to AesEaxKeyData(AesParams(16, 16), aesKey, prefix),
            21 to AesGcmKeyData(AesParams(12, 16), aesKey, prefix),
            22 to AesGcmSivKeyData(aesKey, prefix),
            23 to ChaChaKeyData(longKey, prefix),
            24 to LegacyKmsKeyData.create(LegacyKmsParams("memory-kms://a", Variant.TINK), 5),
            25 to KmsEnvelopeKeyData(KmsEnvelopeParams("memory-kms://b", PredefinedAeadParameters.AES128_GCM), prefix),
        )
        for ((kind, key) in keys) {
            // A new handler per kind; create returns Any, hence the cast.
            val aead = WebViewPigeonHandler(kind).create(key) as Aead
            val ciphertext = aead.encrypt("message".toByteArray(), "data".toByteArray())
            // The kind in the message names the failing entry if the prefix differs.
            assertArrayEquals("kind $kind", prefix.toByteArray(), ciphertext.copyOf(5))
            assertEquals("message", String(aead.decrypt(ciphertext, "data".toByteArray())))
            // Start byte 1 becomes 0, so the prefix no longer matches and decryption must fail.
            ciphertext[0] = 0
            assertThrows(GeneralSecurityException::class.java) { aead.decrypt(ciphertext, "data".toByteArray()) }
        }
    }

    @Test
    fun unsupportedParametersAreRejected() {
        val aesKey = SecretBytes(Bytes.copyFrom(ByteArray(16)))
        // An empty prefix, so only the parameters below can cause the failures.
        val prefix = OutputPrefixes.EMPTY
        // Each case changes one number of a pair that worked above: EAX's (16, 16) becomes (16,
        // 12), and GCM's (12, 16) becomes (16, 16) and then (12, 12).
        assertThrows(GeneralSecurityException::class.java) { WebViewPigeonHandler(20).create(AesEaxKeyData(AesParams(16, 12), aesKey, prefix)) }
        assertThrows(GeneralSecurityException::class.java) { WebViewPigeonHandler(21).create(AesGcmKeyData(AesParams(16, 16), aesKey, prefix)) }
        assertThrows(GeneralSecurityException::class.java) { WebViewPigeonHandler(21).create(AesGcmKeyData(AesParams(12, 12), aesKey, prefix)) }
        // RAW with id 5 breaks the rule that RAW records carry no id, so kind 18 must refuse it.
        val raw = KeyRecord.create("type.googleapis.com/google.crypto.tink.AesGcmKey", ByteString.EMPTY, KeyMaterialKind.SYMMETRIC, PrefixType.RAW, 5)
        assertThrows(GeneralSecurityException::class.java) { WebViewPigeonHandler(18).create(LegacyKeyHolder(raw)) }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun registerTinkAndTheKms() {
            // Reading INSTANCE runs AeadConfig.register() once.
            AeadRegistration.INSTANCE
            // Adds the in-memory client to Tink's global KMS list, which the memory-kms URIs above
            // are looked up in.
            KmsClients.add(InMemoryKms())
        }
    }
}
