/*
 * Defines the serialized forms of keys and parameters and the interfaces that turn those forms
 * into keys, parameters and primitives and back. A LegacyKeyHolder keeps only a KeyRecord; its
 * verify rule ties the output prefix type to the id requirement. Registries.legacy finds Tink's
 * key manager for a type URL and primitive class, which makes a primitive from the record's proto
 * bytes. OutputPrefixes builds the bytes a ciphertext starts with from a record's id requirement.
 */
package serialization

import bytesutil.ImmutableBytes
import com.google.crypto.tink.KeyManager
import com.google.crypto.tink.Registry
import com.google.crypto.tink.internal.OutputPrefixUtil
import com.google.crypto.tink.shaded.protobuf.ByteString
import crypto.KeyParams
import java.security.GeneralSecurityException
import keys.CryptoKey
import proto.KeyMaterialKind
import proto.KeyTemplateMessage
import proto.PrefixType

/**
 * A key or its parameters in serialized form.
 */
interface SerializationRecord

/**
 * A serialized key: its type URL, its proto bytes, what kind of key material they are, the output
 * prefix type and the id the key requires, if any.
 */
class KeyRecord private constructor(
    val typeUrl: String,
    val value: ByteString,
    val materialKind: KeyMaterialKind,
    val outputPrefixType: PrefixType,
    val idRequirement: Int?,
) : SerializationRecord {
    companion object {
        /**
         * The only way to build a record, since the constructor is private; it checks nothing, so
         * a prefix type that does not fit the id requirement passes until verify runs.
         */
        fun create(typeUrl: String, value: ByteString, materialKind: KeyMaterialKind, outputPrefixType: PrefixType, idRequirement: Int?) =
            KeyRecord(typeUrl, value, materialKind, outputPrefixType, idRequirement)
    }
}

/**
 * Serialized parameters: the key template that makes keys with them.
 */
class ParametersRecord private constructor(val template: KeyTemplateMessage) : SerializationRecord {
    companion object {
        fun create(template: KeyTemplateMessage) = ParametersRecord(template)
    }
}

interface KeyParserFn {
    fun parseKey(serialization: SerializationRecord): CryptoKey
}

interface KeySerializerFn {
    fun serializeKey(key: CryptoKey): KeyRecord
}

interface ParametersParserFn {
    fun parseParameters(record: ParametersRecord): KeyParams
}

interface ParametersSerializerFn {
    fun serializeParameters(params: KeyParams): ParametersRecord
}

interface PrimitiveFactory {
    fun create(key: CryptoKey): Any
}

/**
 * A key known only by its serialized record, whose primitive comes from Tink's key managers.
 */
class LegacyKeyHolder(val record: KeyRecord) : CryptoKey {
    companion object {
        /**
         * A RAW record must require no id, and a record of any other prefix type must require one.
         */
        fun verify(record: KeyRecord) {
            // Throws when exactly one side holds: RAW with a null id passes, TINK with 7 passes,
            // RAW with 5 fails because it has an id, and TINK with null fails because it lacks
            // one.
            if ((record.outputPrefixType == PrefixType.RAW) != (record.idRequirement == null)) {
                throw GeneralSecurityException("id requirement ${record.idRequirement} does not fit output prefix type ${record.outputPrefixType}")
            }
        }
    }
}

object Registries {
    /**
     * Tink's registry of key managers, which make a primitive of a key's proto bytes.
     */
    val legacy = LegacyManagers()
}

class LegacyManagers {
    /**
     * Looks up Tink's global registry by type URL and primitive class, which finds only managers
     * already registered, for instance by AeadRegistration.
     */
    fun <P : Any> managerFor(primitive: Class<P>, typeUrl: String) = LegacyManager(Registry.getKeyManager(typeUrl, primitive))
}

class LegacyManager<P>(private val manager: KeyManager<P>) {
    /**
     * The manager parses the key's proto bytes and builds the primitive from them.
     */
    fun primitiveOf(value: ByteString): P = manager.getPrimitive(value)
}

/**
 * The prefixes that a ciphertext starts with: none, or a start byte and the key id.
 */
object OutputPrefixes {
    @JvmField
    val EMPTY: ImmutableBytes = OutputPrefixUtil.EMPTY_PREFIX

    @JvmStatic
    fun legacy(idRequirement: Int?): ImmutableBytes = OutputPrefixUtil.getLegacyOutputPrefix(idRequirement!!)

    @JvmStatic
    fun tink(idRequirement: Int?): ImmutableBytes = OutputPrefixUtil.getTinkOutputPrefix(idRequirement!!)
}
