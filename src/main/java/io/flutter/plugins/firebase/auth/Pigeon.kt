/*
 * Converts Firebase Auth results and exceptions into pigeon lists and errors, and keeps state
 * between messages. PigeonReply pairs a list, which a completion handler fills before sending,
 * with the channel reply. The stores are global HashMaps that completion handlers write and
 * message handlers read by id.
 */
package io.flutter.plugins.firebase.auth

import app.webview.PigeonError
import com.google.firebase.auth.AuthResult
import io.flutter.plugin.common.BasicMessageChannel
import replies.ReplyLists

/**
 * The reply to one pigeon message: the list it sends and the channel reply it goes to. error()
 * replies with the error instead.
 */
class PigeonReply(@JvmField val wrapped: ArrayList<Any?>, @JvmField val channelReply: BasicMessageChannel.Reply<Any?>) {
    /**
     * On failure the error list goes through the channel reply, and wrapped is never sent.
     */
    fun error(error: Throwable) = channelReply.reply(ReplyLists.wrapError(error))
}

object PigeonParser {
    /**
     * A sign-in's result as the list pigeon sends.
     */
    fun parseAuthResult(result: AuthResult): List<Any?> = listOf(result.user)
}

/**
 * parse with a null exception gives code UNKNOWN and a generic message, and a null message also
 * gets that generic text. Otherwise an IllegalStateException becomes code IllegalStateException
 * with its own message.
 */
object ExceptionParser {
    /**
     * The plugin error for [exception]: its class as the code and its message.
     */
    fun parse(exception: Exception?) = PigeonError(exception?.javaClass?.simpleName ?: "UNKNOWN", exception?.message ?: "An unknown error occurred", null)
}

/**
 * What sign-ins keep between messages, by id.
 */
object MultiFactorStore {
    @JvmField val sessions = HashMap<String?, Any?>()
    @JvmField val resolvers = HashMap<String?, Any?>()
    @JvmField val assertions = HashMap<String?, Any?>()
}

/**
 * The TOTP secrets, by their shared secret key.
 */
object TotpSecretStore {
    @JvmField val secrets = HashMap<String?, Any?>()
}

/**
 * A multi-factor session as pigeon sends it.
 */
class PigeonMultiFactorSession {
    var id: String? = null
}

/**
 * A TOTP secret as pigeon sends it.
 */
class PigeonTotpSecret {
    var codeIntervalSeconds: Long? = null
    var codeLength: Long? = null
    var enrollmentCompletionDeadline: Long? = null
    var hashAlgorithm: String? = null
    var secretKey: String? = null
}

/**
 * A phone credential as pigeon sends it.
 */
class PigeonPhoneCredential(val verificationId: String, val smsCode: String)
