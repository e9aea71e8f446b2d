/*
 * Holds the parameter and key-data objects for the AEAD key types. Each key bundles its parameters
 * or secret bytes with the output prefix that its ciphertexts start with. Legacy KMS keys are
 * built only through create, which derives that prefix from the id requirement. VariantConverter
 * maps their variant to and from the proto prefix type. EnvelopeAead passes every call to Tink's
 * KmsEnvelopeAead, built from a template's proto and a remote AEAD.
 */
package aeadkeys

import bytesutil.ImmutableBytes
import com.google.crypto.tink.Parameters
import com.google.crypto.tink.aead.KmsEnvelopeAead
import com.google.crypto.tink.aead.LegacyKmsAeadParameters.Variant
import crypto.AeadPrimitive
import crypto.KeyParams
import java.security.GeneralSecurityException
import keys.CryptoKey
import proto.KeyTemplateMessage
import proto.PrefixType
import serialization.OutputPrefixes

/**
 * A key kept in a KMS under [keyUri]; the variant tells whether ciphertexts carry the key id.
 */
class LegacyKmsParams(val keyUri: String, val variant: Variant) : KeyParams

class LegacyKmsKeyData private constructor(val parameters: LegacyKmsParams, val idRequirement: Int?, val outputPrefix: ImmutableBytes) : CryptoKey {
    companion object {
        /**
         * A TINK key requires an id, which its output prefix carries; a NO_PREFIX key requires none.
         */
        fun create(parameters: LegacyKmsParams, idRequirement: Int?): LegacyKmsKeyData {
            // TINK with a null id, or NO_PREFIX with id 7, throws GeneralSecurityException before
            // any key is built.
            if ((parameters.variant == Variant.TINK) != (idRequirement != null)) {
                throw GeneralSecurityException("id requirement $idRequirement does not fit variant ${parameters.variant}")
            }
            // A key without an id gets the empty prefix, so its ciphertexts carry nothing before
            // the AEAD output.
            val prefix = if (idRequirement == null) OutputPrefixes.EMPTY else OutputPrefixes.tink(idRequirement)
            return LegacyKmsKeyData(parameters, idRequirement, prefix)
        }
    }
}

object VariantConverter {
    fun fromProto(type: PrefixType): Variant = when (type) {
        PrefixType.TINK -> Variant.TINK
        // RAW corresponds to NO_PREFIX. Any other prefix type is rejected, and the message names
        // it by its proto number.
        PrefixType.RAW -> Variant.NO_PREFIX
        else -> throw GeneralSecurityException("Unable to parse OutputPrefixType: " + type.number)
    }

    /**
     * Every variant other than TINK becomes RAW, so toProto(fromProto(x)) gives back x for both
     * accepted types.
     */
    fun toProto(variant: Variant): PrefixType = if (variant == Variant.TINK) PrefixType.TINK else PrefixType.RAW
}

/**
 * A key's secret bytes.
 */
class SecretBytes(val data: ImmutableBytes)

class AesParams(val ivSize: Int, val tagSize: Int)

class AesCtrHmacParams(val ivSize: Int, val tagSize: Int, val hashType: String)

class AesCtrHmacKeyData(val parameters: AesCtrHmacParams, val aesKey: SecretBytes, val hmacKey: SecretBytes, val outputPrefix: ImmutableBytes) : CryptoKey

class AesEaxKeyData(val parameters: AesParams, val keyBytes: SecretBytes, val outputPrefix: ImmutableBytes) : CryptoKey

class AesGcmKeyData(val parameters: AesParams, val keyBytes: SecretBytes, val outputPrefix: ImmutableBytes) : CryptoKey

class AesGcmSivKeyData(val keyBytes: SecretBytes, val outputPrefix: ImmutableBytes) : CryptoKey

class ChaChaKeyData(val keyBytes: SecretBytes, val outputPrefix: ImmutableBytes) : CryptoKey

/**
 * An envelope key: each message gets a fresh data key of [dekParameters], sent encrypted under the
 * KMS key at [kekUri].
 */
class KmsEnvelopeParams(val kekUri: String, val dekParameters: Parameters)

class KmsEnvelopeKeyData(val parameters: KmsEnvelopeParams, val outputPrefix: ImmutableBytes) : CryptoKey

/**
 * Envelope encryption with data keys of [template] under the remote [aead].
 */
class EnvelopeAead(template: KeyTemplateMessage, aead: AeadPrimitive) : AeadPrimitive by KmsEnvelopeAead(template.proto, aead)
