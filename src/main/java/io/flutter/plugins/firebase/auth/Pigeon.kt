package io.flutter.plugins.firebase.auth

import com.google.firebase.auth.AuthResult
import io.flutter.plugin.common.BasicMessageChannel
import replies.ReplyLists

/**
 * The reply to one pigeon message: a, the list it sends, and b, where it goes. a(error) replies
 * with the error instead.
 */
class t0_2(@JvmField val a: ArrayList<Any?>, @JvmField val b: BasicMessageChannel.Reply<Any?>) {
    fun a(error: Throwable) = b.reply(ReplyLists.wrapError(error))
}

typealias S_2 = t0_2
typealias U_2 = t0_2
typealias V_2 = t0_2
typealias T_2 = t0_2
typealias Y_2 = t0_2
typealias P_2 = t0_2
typealias B0_2 = t0_2
typealias D0 = t0_2
typealias C0_2 = t0_2
typealias E0_2 = t0_2
typealias w0_2 = t0_2

/**
 * The plugin's error: code, message and details.
 */
typealias a0 = app.webview.PigeonError

object L0_2 {
    /**
     * A sign-in's result as the list pigeon sends.
     */
    fun f(result: AuthResult): List<Any?> = listOf(result.user)
}

/**
 * What sign-ins keep between messages, by id: b, the multi-factor sessions; c, the resolvers; d,
 * the assertions.
 */
object n_2 {
    @JvmField val b = HashMap<String?, Any?>()
    @JvmField val c = HashMap<String?, Any?>()
    @JvmField val d = HashMap<String?, Any?>()
}

/**
 * The TOTP secrets, by their shared secret key.
 */
object o_2 {
    @JvmField val a = HashMap<String?, Any?>()
}

/**
 * A multi-factor session as pigeon sends it: a, its id.
 */
class k0_2 {
    var a: String? = null
}

/**
 * A TOTP secret as pigeon sends it: a, the code interval in seconds; b, the code length; c, the
 * enrollment deadline; d, the hash algorithm; e, the secret key.
 */
class n0_2 {
    var a: Long? = null
    var b: Long? = null
    var c: Long? = null
    var d: String? = null
    var e: String? = null
}

/**
 * A phone credential as pigeon sends it: a, the verification id; b, the SMS code.
 */
class l0_2(val a: String, val b: String)
