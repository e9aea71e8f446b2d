/*
 * Wraps Tink's KMS key-format, KMS key and key-template protos in holders whose proto field can be
 * swapped, so Java-style static setters can edit a message held by a builder. A MessageBuilder
 * starts from a holder of the default proto. Callers run copyOnWrite(), pass builder.instance to a
 * static setter, which rebuilds the immutable proto and stores it back, and then call build().
 * KeyTemplateMessage instead stages its fields in a protobuf builder. The parse methods read
 * serialized bytes into new holders.
 */
package proto

import com.google.crypto.tink.proto.KeyTemplate
import com.google.crypto.tink.proto.KmsAeadKey
import com.google.crypto.tink.proto.KmsAeadKeyFormat
import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import com.google.crypto.tink.shaded.protobuf.MessageLite

typealias PrefixType = com.google.crypto.tink.proto.OutputPrefixType

typealias KeyMaterialKind = com.google.crypto.tink.proto.KeyData.KeyMaterialType

/**
 * A message over one of Tink's protos, whose bytes it shares. Its static setters change it in place
 * while a builder holds it.
 */
abstract class ProtoMessage<P : MessageLite>(@JvmField var proto: P) {
    /**
     * Gives a new holder around the same proto object, so a later setter on either holder swaps
     * only that holder's field.
     */
    abstract fun copy(): ProtoMessage<P>

    fun toByteString(): ByteString = proto.toByteString()

    override fun toString() = proto.toString()
}

/**
 * Builds a message: copyOnWrite() copies the message before a change, so one that was built stays
 * as it was.
 */
class MessageBuilder(@JvmField var instance: ProtoMessage<*>) {
    /**
     * Must run before each static setter, because build() hands out the instance itself and an
     * edit without a copy would change an already built message.
     */
    fun copyOnWrite() {
        instance = instance.copy()
    }

    /**
     * Returns the held instance, not a copy.
     */
    fun build(): ProtoMessage<*> = instance
}

class KmsKeyFormatMessage(proto: KmsAeadKeyFormat) : ProtoMessage<KmsAeadKeyFormat>(proto) {
    fun keyUri(): String = proto.keyUri

    override fun copy() = KmsKeyFormatMessage(proto)

    companion object {
        @JvmStatic
        fun newBuilder() = MessageBuilder(KmsKeyFormatMessage(KmsAeadKeyFormat.getDefaultInstance()))

        @JvmStatic
        fun setKeyUri(message: KmsKeyFormatMessage, keyUri: String) {
            // Protobuf messages are immutable, so the proto is rebuilt with the new URI and
            // reassigned.
            message.proto = message.proto.toBuilder().setKeyUri(keyUri).build()
        }

        @JvmStatic
        fun parse(bytes: ByteString, registry: ExtensionRegistryLite) = KmsKeyFormatMessage(KmsAeadKeyFormat.parseFrom(bytes, registry))
    }
}

class KmsKeyMessage(proto: KmsAeadKey) : ProtoMessage<KmsAeadKey>(proto) {
    fun version() = proto.version

    /**
     * Wraps the nested format proto in a fresh holder, so setters on the result leave this key
     * unchanged.
     */
    fun params() = KmsKeyFormatMessage(proto.params)

    override fun copy() = KmsKeyMessage(proto)

    companion object {
        @JvmStatic
        fun newBuilder() = MessageBuilder(KmsKeyMessage(KmsAeadKey.getDefaultInstance()))

        @JvmStatic
        fun setParams(message: KmsKeyMessage, params: KmsKeyFormatMessage) {
            // Takes params' proto as it is at the time of the call; later edits to params do not
            // reach this key.
            message.proto = message.proto.toBuilder().setParams(params.proto).build()
        }

        @JvmStatic
        fun parse(bytes: ByteString, registry: ExtensionRegistryLite) = KmsKeyMessage(KmsAeadKey.parseFrom(bytes, registry))
    }
}

class KeyTemplateMessage(proto: KeyTemplate) : ProtoMessage<KeyTemplate>(proto) {
    fun typeUrl(): String = proto.typeUrl

    fun value(): ByteString = proto.value

    fun outputPrefixType(): PrefixType = proto.outputPrefixType

    override fun copy() = KeyTemplateMessage(proto)

    /**
     * Collects fields in a protobuf builder and wraps the result only on build; each setter
     * returns this builder for chaining.
     */
    class Builder {
        private val builder = KeyTemplate.newBuilder()

        fun setTypeUrl(typeUrl: String) = apply { builder.setTypeUrl(typeUrl) }

        fun setValue(value: ByteString) = apply { builder.setValue(value) }

        fun setOutputPrefixType(type: PrefixType) = apply { builder.setOutputPrefixType(type) }

        fun build(): ProtoMessage<*> = KeyTemplateMessage(builder.build())
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()

        @JvmStatic
        fun parse(bytes: ByteArray, registry: ExtensionRegistryLite) = KeyTemplateMessage(KeyTemplate.parseFrom(bytes, registry))
    }
}
