/*
 * Implements a single handler whose behaviour in several callbacks is picked by the kind number
 * given at construction, and the same number can select unrelated branches in different methods.
 * It answers Flutter message-channel calls with Pigeon-style reply lists, interprets replies
 * coming back from WebViewClient callbacks, supplies a Surface backed by a SurfaceTexture, and
 * loads media extractors by reflection. For Tink AEAD keys it converts legacy KMS AEAD keys and
 * parameters to and from their protobuf records and turns each supported key type into a
 * primitive. Methods that do not read kind act the same for every instance.
 */
package app.webview

import aeadimpl.AesGcmSivCipher
import aeadimpl.ChaChaCipher
import aeadimpl.CipherCache
import aeadimpl.PrefixedAead
import aeadkeys.AesCtrHmacKeyData
import aeadkeys.AesEaxKeyData
import aeadkeys.AesGcmKeyData
import aeadkeys.AesGcmSivKeyData
import aeadkeys.ChaChaKeyData
import aeadkeys.EnvelopeAead
import aeadkeys.KmsEnvelopeKeyData
import aeadkeys.LegacyKmsKeyData
import aeadkeys.LegacyKmsParams
import aeadkeys.VariantConverter
import android.graphics.SurfaceTexture
import android.util.Log
import android.view.Surface
import android.view.View
import android.webkit.WebViewClient
import callbacks.ValueConsumer
import ciphers.AesCtrCipher
import ciphers.AesEaxCipher
import ciphers.AesGcmCipher
import ciphers.EncryptThenMac
import ciphers.HmacPrf
import ciphers.TagMac
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import core.ReplyLists
import core.SurfaceRequestHandle
import core.SurfaceSource
import crypto.AeadPrimitive
import crypto.KeyParams
import crypto.KmsClientRegistry
import events.EventHolder
import extractor.MediaExtractor
import extractor.MediaExtractorsFactory
import extractors.BasicExtractor
import formats.ParametersFormat
import functions.ValueFunction
import insets.InsetsListener
import insets.InsetsState
import io.flutter.plugin.common.BasicMessageChannel
import iofunctions.IoValueConsumer
import iostreams.ByteSink
import java.lang.reflect.Constructor
import java.security.GeneralSecurityException
import java.util.concurrent.ExecutorService
import javax.crypto.spec.SecretKeySpec
import keys.CryptoKey
import lookup.Lookups
import proto.KeyMaterialKind
import proto.KeyTemplateMessage
import proto.KmsKeyFormatMessage
import proto.KmsKeyMessage
import proto.PrefixType
import registration.AeadRegistration
import serialization.KeyParserFn
import serialization.KeyRecord
import serialization.KeySerializerFn
import serialization.LegacyKeyHolder
import serialization.OutputPrefixes
import serialization.ParametersParserFn
import serialization.ParametersRecord
import serialization.ParametersSerializerFn
import serialization.PrimitiveFactory
import serialization.Registries
import serialization.SerializationRecord
import support.SupportCalls
import surface.SurfaceReleaser
import viewchecks.ViewCheck

// One class serving many callbacks; kind selects which behaviour applies.
class WebViewPigeonHandler(val kind: Int) : BasicMessageChannel.Reply<Any?>, BasicMessageChannel.MessageHandler<Any?>,
    InsetsListener, ViewCheck, ValueConsumer<Any?>, ValueFunction<Any?, Any?>, IoValueConsumer<Any?>, SurfaceSource,
    MediaExtractorsFactory, PrimitiveFactory, KeyParserFn, KeySerializerFn, ParametersParserFn, ParametersSerializerFn {

    /**
     * Secondary constructor that drops its first argument and keeps only kind.
     */
    constructor(o: Any?, kind: Int) : this(kind)

    /**
     * Builds a Surface over a new SurfaceTexture sized to the requested resolution and provides it
     * with a direct executor and a SurfaceReleaser that holds both the Surface and the texture.
     */
    override fun onSurfaceRequested(request: SurfaceRequestHandle) {
        val texture = SurfaceTexture(0)
        texture.setDefaultBufferSize(request.resolution.width, request.resolution.height)
        // The SurfaceTexture constructor attaches the texture to the calling thread's GL context;
        // detaching it right away leaves it free to be attached to another context later.
        texture.detachFromGLContext()
        val surface = Surface(texture)
        request.provideSurface(surface, SupportCalls.directExecutor(), SurfaceReleaser(0, surface, texture))
    }

    /**
     * Kind 9 casts the argument and reads its payload's class, kind 10 shuts the given executor
     * down, and every other kind throws.
     */
    override fun accept(o: Any?) {
        when (kind) {
            9 -> (o as EventHolder).payload.javaClass
            // shutdown lets already submitted tasks finish but makes the executor refuse new ones;
            // it does not wait for them.
            10 -> (o as ExecutorService).shutdown()
            else -> {
                o as ByteSink
                // The cast above fails first with ClassCastException when o is not a ByteSink;
                // otherwise the limit is formatted with grouping separators, so Int.MAX_VALUE
                // reads as 2,147,483,647 in an English locale.
                throw IllegalArgumentException(String.format("Cannot read more than %,d into a byte array", Int.MAX_VALUE))
            }
        }
    }

    override fun check(view: View): Boolean {
        // Passes only views that currently hold focus.
        return view.hasFocus()
    }

    override fun apply(o: Any?): Any? {
        // Identity function: the argument is returned unchanged.
        return o
    }

    override fun onApplyInsets(view: View, insets: InsetsState): InsetsState {
        // Leaves the insets untouched, so nothing is consumed and the same state is handed on.
        return insets
    }

    /**
     * Both branches reply with a Pigeon-style list: the wrapped result on success, or a
     * three-element code, message, details list when the call throws.
     */
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (kind) {
            5 -> {
                // These casts run outside the try, so a malformed message throws out of onMessage
                // instead of producing an error reply.
                val args = message as List<*>
                val client = args[0] as WebViewClient
                val returnValue = args[1] as Boolean
                val result: List<*> = try {
                    // Only ConfigurableWebViewClient exposes the flag; any other client ends up in
                    // the catch below and is reported as an IllegalStateException error list.
                    if (client !is ConfigurableWebViewClient) throw IllegalStateException("This WebViewClient doesn't support setting the returnValueForShouldOverrideUrlLoading.")
                    client.returnValueForShouldOverrideUrlLoading = returnValue
                    // Success carries no value, so null is wrapped.
                    ReplyLists.wrap(null)
                } catch (error: Throwable) {
                    // A PigeonError keeps its own code, message and details; any other throwable
                    // is reported by simple class name, e.g. IllegalStateException, with its
                    // toString and a string of its cause plus stack trace.
                    if (error is PigeonError) {
                        listOf(error.code, error.errorMessage, error.details)
                    } else {
                        listOf(error.javaClass.simpleName, error.toString(), "Cause: ${error.cause}, Stacktrace: ${Log.getStackTraceString(error)}")
                    }
                }
                reply.reply(result)
            }
            else -> {
                val args = message as List<*>
                val value = args[0] as String
                val result: List<*> = try {
                    // Any kind other than 5 treats the single argument as a string to resolve
                    // through Lookups, with the same error encoding as above.
                    ReplyLists.wrap(Lookups.resolve(value))
                } catch (error: Throwable) {
                    if (error is PigeonError) {
                        listOf(error.code, error.errorMessage, error.details)
                    } else {
                        listOf(error.javaClass.simpleName, error.toString(), "Cause: ${error.cause}, Stacktrace: ${Log.getStackTraceString(error)}")
                    }
                }
                reply.reply(result)
            }
        }
    }

    /**
     * Handles the answer from the Dart side for one WebViewClient callback; kinds differ only in
     * the channel name reported when the reply is not a list.
     */
    override fun reply(value: Any?) {
        when (kind) {
            0 -> {
                if (value is List<*>) {
                    // A list longer than one element is read as an error triple; a shorter list,
                    // e.g. an empty success reply, falls through with nothing done.
                    if (value.size > 1) {
                        val code = value[0] as String
                        val errorMessage = value[1] as String
                        // Details may be null, unlike code and message.
                        val details = value[2] as String?
                        SupportCalls.failure(PigeonError(code, errorMessage, details))
                    }
                } else {
                    // A non-list reply, such as null, means the channel could not be reached, so a
                    // channel-error naming onReceivedHttpAuthRequest is built.
                    ChannelErrors.create("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpAuthRequest'.", "")
                }
            }
            // Same handling as kind 0, reporting onFormResubmission.
            1 -> {
                if (value is List<*>) {
                    if (value.size > 1) {
                        val code = value[0] as String
                        val errorMessage = value[1] as String
                        val details = value[2] as String?
                        SupportCalls.failure(PigeonError(code, errorMessage, details))
                    }
                } else {
                    ChannelErrors.create("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission'.", "")
                }
            }
            // Same handling, reporting onReceivedSslError.
            2 -> {
                if (value is List<*>) {
                    if (value.size > 1) {
                        val code = value[0] as String
                        val errorMessage = value[1] as String
                        val details = value[2] as String?
                        SupportCalls.failure(PigeonError(code, errorMessage, details))
                    }
                } else {
                    ChannelErrors.create("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError'.", "")
                }
            }
            // Same handling, reporting onScaleChanged.
            3 -> {
                if (value is List<*>) {
                    if (value.size > 1) {
                        val code = value[0] as String
                        val errorMessage = value[1] as String
                        val details = value[2] as String?
                        SupportCalls.failure(PigeonError(code, errorMessage, details))
                    }
                } else {
                    ChannelErrors.create("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onScaleChanged'.", "")
                }
            }
            else -> {
                // Every kind outside 0 to 3 lands here and reports doUpdateVisitedHistory.
                if (value is List<*>) {
                    if (value.size > 1) {
                        val code = value[0] as String
                        val errorMessage = value[1] as String
                        val details = value[2] as String?
                        SupportCalls.failure(PigeonError(code, errorMessage, details))
                    }
                } else {
                    ChannelErrors.create("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.doUpdateVisitedHistory'.", "")
                }
            }
        }
    }

    /**
     * Turns a stored KmsAeadKey record into a key object: the type URL is checked first, then the
     * protobuf value is parsed, then version, key URI, variant and id requirement are read.
     */
    override fun parseKey(serialization: SerializationRecord): CryptoKey {
        val record = serialization as KeyRecord
        if (record.typeUrl != "type.googleapis.com/google.crypto.tink.KmsAeadKey") {
            // A wrong type URL is an argument error, not a GeneralSecurityException, and is raised
            // before any parsing.
            throw IllegalArgumentException("Wrong type URL in call to LegacyKmsAeadProtoSerialization.parseKey")
        }
        try {
            val keyMessage = KmsKeyMessage.parse(record.value, ExtensionRegistryLite.getEmptyRegistry())
            // Only version 0 is accepted; this exception is not caught below, since the handler
            // there maps only protobuf parse failures.
            if (keyMessage.version() != 0) {
                throw GeneralSecurityException("KmsAeadKey are only accepted with version 0, got $keyMessage")
            }
            val keyUri = keyMessage.params().keyUri()
            // The record's output prefix type becomes the key variant, and the id requirement is
            // passed through unchanged.
            val variant = VariantConverter.fromProto(record.outputPrefixType)
            return LegacyKmsKeyData.create(LegacyKmsParams(keyUri, variant), record.idRequirement)
        } catch (error: InvalidProtocolBufferException) {
            throw GeneralSecurityException("Parsing KmsAeadKey failed: ", error)
        }
    }

    /**
     * Inverse of parseKey: nests a format holding only the key URI inside the key message and
     * records it as REMOTE key material with the variant's prefix type and the key's id
     * requirement.
     */
    override fun serializeKey(key: CryptoKey): KeyRecord {
        val kmsKey = key as LegacyKmsKeyData
        val keyBuilder = KmsKeyMessage.newBuilder()
        val formatBuilder = KmsKeyFormatMessage.newBuilder()
        val keyUri = kmsKey.parameters.keyUri
        // copyOnWrite must come before each direct write to builder.instance so the setter changes
        // the builder's own copy of the message.
        formatBuilder.copyOnWrite()
        KmsKeyFormatMessage.setKeyUri(formatBuilder.instance as KmsKeyFormatMessage, keyUri)
        val format = formatBuilder.build() as KmsKeyFormatMessage
        keyBuilder.copyOnWrite()
        KmsKeyMessage.setParams(keyBuilder.instance as KmsKeyMessage, format)
        return KeyRecord.create("type.googleapis.com/google.crypto.tink.KmsAeadKey", (keyBuilder.build() as KmsKeyMessage).toByteString(), KeyMaterialKind.REMOTE, VariantConverter.toProto(kmsKey.parameters.variant), kmsKey.idRequirement)
    }

    /**
     * Reads parameters from a key template with the same type URL check as parseKey, here
     * reporting the URL found; the template value is a KmsKeyFormat message holding the key URI.
     */
    override fun parseParameters(record: ParametersRecord): KeyParams {
        val template = record.template
        if (template.typeUrl() != "type.googleapis.com/google.crypto.tink.KmsAeadKey") {
            throw IllegalArgumentException("Wrong type URL in call to LegacyKmsAeadProtoSerialization.parseParameters: " + template.typeUrl())
        }
        val format: KmsKeyFormatMessage
        try {
            format = KmsKeyFormatMessage.parse(template.value(), ExtensionRegistryLite.getEmptyRegistry())
        } catch (error: InvalidProtocolBufferException) {
            // Only protobuf decoding errors are converted; the type URL check above stays an
            // IllegalArgumentException.
            throw GeneralSecurityException("Parsing KmsAeadKeyFormat failed: ", error)
        }
        val keyUri = format.keyUri()
        val variant = VariantConverter.fromProto(template.outputPrefixType())
        return LegacyKmsParams(keyUri, variant)
    }

    /**
     * Inverse of parseParameters, so a round trip returns the same key URI and variant.
     */
    override fun serializeParameters(params: KeyParams): ParametersRecord {
        val kmsParams = params as LegacyKmsParams
        val templateBuilder = KeyTemplateMessage.newBuilder()
        templateBuilder.setTypeUrl("type.googleapis.com/google.crypto.tink.KmsAeadKey")
        val formatBuilder = KmsKeyFormatMessage.newBuilder()
        val keyUri = kmsParams.keyUri
        formatBuilder.copyOnWrite()
        KmsKeyFormatMessage.setKeyUri(formatBuilder.instance as KmsKeyFormatMessage, keyUri)
        templateBuilder.setValue((formatBuilder.build() as KmsKeyFormatMessage).toByteString())
        // The variant maps back to the output prefix type that parseParameters converts with
        // fromProto.
        templateBuilder.setOutputPrefixType(VariantConverter.toProto(kmsParams.variant))
        return ParametersRecord.create(templateBuilder.build() as KeyTemplateMessage)
    }

    /**
     * Builds the primitive for one key type per kind, casting the key to the class that kind
     * expects; a mismatched key throws ClassCastException.
     */
    override fun create(key: CryptoKey): Any {
        when (kind) {
            18 -> {
                val record = (key as LegacyKeyHolder).record
                // The record is verified before any primitive is built from it.
                LegacyKeyHolder.verify(record)
                val idRequirement = record.idRequirement
                // The inner AEAD comes from the legacy registry's manager for the record's type
                // URL, built from the raw key value.
                val aead = Registries.legacy.managerFor(AeadPrimitive::class.java, record.typeUrl).primitiveOf(record.value) as AeadPrimitive
                val prefixType = record.outputPrefixType
                // RAW gets the empty prefix, LEGACY and CRUNCHY share the legacy prefix and TINK
                // gets the tink prefix, the last two built from the id requirement; any other type
                // throws.
                val prefix: ByteArray = when (prefixType) {
                    PrefixType.RAW -> OutputPrefixes.EMPTY.toByteArray()
                    PrefixType.LEGACY, PrefixType.CRUNCHY -> OutputPrefixes.legacy(idRequirement).toByteArray()
                    PrefixType.TINK -> OutputPrefixes.tink(idRequirement).toByteArray()
                    else -> throw GeneralSecurityException("unknown output prefix type $prefixType")
                }
                return PrefixedAead(aead, prefix)
            }
            19 -> {
                // Encrypt-then-MAC: AES-CTR with the configured IV size, then an HMAC tag of
                // tagSize bytes; the same tag size is given to both the MAC and the combiner.
                val ctrHmacKey = key as AesCtrHmacKeyData
                val params = ctrHmacKey.parameters
                val tagSize = params.tagSize
                // The HMAC algorithm name is built by concatenation, e.g. a hash type that prints
                // as SHA256 gives HMACSHA256.
                return EncryptThenMac(
                    AesCtrCipher(ctrHmacKey.aesKey.data.toByteArray(), params.ivSize),
                    TagMac(HmacPrf("HMAC" + params.hashType, SecretKeySpec(ctrHmacKey.hmacKey.data.toByteArray(), "HMAC")), tagSize),
                    tagSize, ctrHmacKey.outputPrefix.toByteArray())
            }
            20 -> {
                val eaxKey = key as AesEaxKeyData
                // AES-EAX is refused outright when the FIPS status is not compatible.
                if (!AesEaxCipher.fipsStatus.isCompatible()) throw GeneralSecurityException("Can not use AES-EAX in FIPS-mode.")
                val params = eaxKey.parameters
                // Any tag size other than 16 fails, e.g. a 12-byte tag throws.
                if (params.tagSize != 16) throw GeneralSecurityException("AesEaxJce only supports 16 byte tag size, not " + params.tagSize)
                return AesEaxCipher(eaxKey.keyBytes.data.toByteArray(), params.ivSize, eaxKey.outputPrefix.toByteArray())
            }
            21 -> {
                val gcmKey = key as AesGcmKeyData
                val fipsStatus = AesGcmCipher.fipsStatus
                val params = gcmKey.parameters
                val ivSize = params.ivSize
                val tagSize = params.tagSize
                // GCM accepts only a 12-byte IV and a 16-byte tag; the IV check runs first, so a
                // key with both wrong reports the IV size.
                if (ivSize != 12) throw GeneralSecurityException("Expected IV Size 12, got " + params.ivSize)
                if (tagSize != 16) throw GeneralSecurityException("Expected tag Size 16, got $tagSize")
                return AesGcmCipher(gcmKey.keyBytes.data.toByteArray(), gcmKey.outputPrefix)
            }
            22 -> {
                val sivKey = key as AesGcmSivKeyData
                val registration = AeadRegistration.INSTANCE
                // The new cache, sized 4, goes to the cipher, while support is tested on
                // CipherCache.current().
                val cipherCache = CipherCache(4)
                // An unsupported cipher raises IllegalStateException, not
                // GeneralSecurityException.
                if (!AesGcmSivCipher.isSupported(CipherCache.current())) throw IllegalStateException("Cipher does not implement AES GCM SIV.")
                return AesGcmSivCipher(sivKey.keyBytes.data.toByteArray(), sivKey.outputPrefix.toByteArray(), cipherCache)
            }
            23 -> {
                val chaChaKey = key as ChaChaKeyData
                try {
                    // Probes ChaChaCipher.cipher(); if that throws GeneralSecurityException, the
                    // key is instead wrapped by the PrefixedAead constructor that takes key bytes,
                    // the number 2 and the prefix.
                    ChaChaCipher.cipher()
                } catch (error: GeneralSecurityException) {
                    return PrefixedAead(chaChaKey.keyBytes.data.toByteArray(), 2, chaChaKey.outputPrefix.toByteArray())
                }
                // On success cipher() is called a second time and its provider is handed to
                // ChaChaCipher.
                val cipher = ChaChaCipher.cipher()
                return ChaChaCipher(chaChaKey.keyBytes.data.toByteArray(), chaChaKey.outputPrefix.toByteArray(), cipher.provider)
            }
            24 -> {
                val kmsKey = key as LegacyKmsKeyData
                // The KMS client registered for the key URI supplies the remote AEAD, and the same
                // URI names the key inside that client.
                val aead = KmsClientRegistry.get(kmsKey.parameters.keyUri).aeadFor(kmsKey.parameters.keyUri)
                val outputPrefix = kmsKey.outputPrefix
                return PrefixedAead(aead, outputPrefix.toByteArray())
            }
            else -> {
                // Envelope encryption: the KEK URI selects a KMS AEAD, and the DEK parameters are
                // serialized and reparsed as a key template that EnvelopeAead uses with it.
                val envelopeKey = key as KmsEnvelopeKeyData
                val params = envelopeKey.parameters
                val kekUri = params.kekUri
                val dekParameters = params.dekParameters
                val aead = KmsClientRegistry.get(kekUri).aeadFor(kekUri)
                val template: KeyTemplateMessage
                try {
                    template = KeyTemplateMessage.parse(ParametersFormat.serialize(dekParameters), ExtensionRegistryLite.getEmptyRegistry())
                } catch (error: InvalidProtocolBufferException) {
                    // A template that fails to parse is rethrown as GeneralSecurityException with
                    // the parse error as cause.
                    throw GeneralSecurityException(error)
                }
                val envelopeAead = EnvelopeAead(template, aead)
                val outputPrefix = envelopeKey.outputPrefix
                // The key's output prefix is put in front of the envelope AEAD, as in the other
                // kinds.
                return PrefixedAead(envelopeAead, outputPrefix.toByteArray())
            }
        }
    }

    /**
     * Loads an extractor constructor by reflection, so the FLAC and MIDI classes are needed only
     * at run time; a missing class throws ClassNotFoundException, and asSubclass throws when the
     * class is not a MediaExtractor.
     */
    fun loadExtractorConstructor(): Constructor<*>? {
        // Kind 12 calls the static isAvailable with a null receiver; only Boolean TRUE yields
        // FlacExtractor's one-int constructor, anything else returns null, and every other kind
        // returns MidiExtractor's no-argument constructor.
        when (kind) {
            // The FLAC extractor is only offered when its native library is available.
            12 -> return if (java.lang.Boolean.TRUE == Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable").invoke(null))
                Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(MediaExtractor::class.java).getConstructor(Int::class.javaPrimitiveType)
            else null
            else -> return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(MediaExtractor::class.java).getConstructor()
        }
    }

    /**
     * Ignores kind and returns a new one-element array holding a fresh BasicExtractor on every
     * call.
     */
    override fun createExtractors(): Array<MediaExtractor> {
        return arrayOf<MediaExtractor>(BasicExtractor())
    }

}
