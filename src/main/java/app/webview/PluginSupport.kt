/*
 * Supplies what a WebView plugin shares: a binding with the context, the messenger and an
 * InstanceManager. The binding also carries a Java-serialization codec that writes any instance
 * the manager tracks as its Long identifier. WebViewWrapper registers itself with that manager
 * while it is constructed, so messages encoded after that carry its identifier instead of the
 * view. The remaining types hold pigeon errors, a log helper and a WebViewClient whose URL-loading
 * answer is a settable flag.
 */
package app.webview

import android.content.Context
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.ByteBuffer
import java.util.WeakHashMap

/**
 * What a plugin is handed: the app's context, the messenger to the Dart side and the manager of the
 * native instances that messages name.
 */
class PluginBinding(
    @JvmField val context: Context,
    @JvmField val binaryMessenger: BinaryMessenger,
    @JvmField val instanceManager: InstanceManager = InstanceManager(),
) {

    /**
     * Encodes a message with Java serialization; a tracked instance is written as its identifier.
     */
    val messageCodec: MessageCodec<Any?> = object : MessageCodec<Any?> {
        override fun encodeMessage(message: Any?): ByteBuffer {
            val bytes = ByteArrayOutputStream()
            object : ObjectOutputStream(bytes) {
                init {
                    // Without this call the stream never consults replaceObject, and a tracked
                    // instance would be serialized whole.
                    enableReplaceObject(true)
                }

                // Applies to every object in the written graph, nested ones included. A tracked
                // view inside a list is written as its Long, and anything untracked is written as
                // itself.
                override fun replaceObject(obj: Any?): Any? = obj?.let { instanceManager.identifierOf(it) } ?: obj
            }.use { it.writeObject(message) }
            // The bytes are taken only after use has closed, and so flushed, the object stream.
            // Reading them earlier could miss data still buffered.
            return ByteBuffer.wrap(bytes.toByteArray())
        }

        override fun decodeMessage(message: ByteBuffer?): Any? {
            if (message == null) return null
            // Copies all remaining bytes and moves the buffer's position to its limit. Decoding
            // maps nothing back, so a tracked instance arrives as its Long identifier.
            val bytes = ByteArray(message.remaining()).also { message.get(it) }
            return ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() }
        }
    }
}

/**
 * Tracks native instances under identifiers, so that messages can name them. Instances are held
 * weakly.
 */
class InstanceManager {
    private val identifiers = WeakHashMap<Any, Long>()
    private var nextIdentifier = 0L

    /**
     * getOrPut returns the identifier already held for an equal instance, so only new instances
     * advance the counter. Adding A, then B, then A again gives 0, 1, 0.
     */
    fun addHostCreatedInstance(instance: Any): Long = identifiers.getOrPut(instance) { nextIdentifier++ }

    fun containsInstance(instance: Any): Boolean = identifiers.containsKey(instance)

    fun identifierOf(instance: Any): Long? = identifiers[instance]
}

abstract class InstanceCreator(@JvmField val binding: PluginBinding) {
    abstract fun createDisplayInstance(): WebViewWrapper
}

/**
 * A WebView on the binding's context, tracked by the binding's instance manager from creation on.
 * Each scroll change is posted to the Dart side.
 */
class WebViewWrapper(@JvmField val creator: InstanceCreator) : WebView(creator.binding.context) {

    init {
        creator.binding.instanceManager.addHostCreatedInstance(this)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // post queues the notifier to run later on the view's thread, rather than inside the
        // scroll callback.
        post(ScrollChangedNotifier(this, l, t, oldl, oldt))
    }

    companion object {
        @JvmField
        val classInit = 0
    }
}

open class DisplayApiBase

open class WebViewApiBase(binding: PluginBinding) : BasePigeonApi(binding)

/**
 * A WebViewClient whose shouldOverrideUrlLoading answers with the flag the Dart side set.
 */
class ConfigurableWebViewClient : WebViewClient() {
    var returnValueForShouldOverrideUrlLoading = false

    /**
     * Returning true tells the WebView the host handled the URL, so the WebView does not load it
     * itself. Both overloads give the same answer.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) = returnValueForShouldOverrideUrlLoading

    @Deprecated("Deprecated in WebViewClient")
    override fun shouldOverrideUrlLoading(view: WebView, url: String) = returnValueForShouldOverrideUrlLoading
}

/**
 * An error as pigeon sends it: code, message and details.
 */
class PigeonError(val code: String, val errorMessage: String?, val details: Any?) : Throwable(errorMessage)

object ChannelErrors {
    @JvmStatic
    fun create(code: String, message: String, details: String) = PigeonError(code, message, details)
}

object ErrorReporter {
    @JvmStatic
    fun reportWithPath(code: String, message: String, details: String) {
        Log.e("PigeonError", "$code: $message $details")
    }
}

object ConstantHolderB {
    @JvmField
    val classInit = 0
}

object CallbackHost {
    @JvmField
    val classInit = 0
}

/**
 * The outcome of a call, as the callbacks that take it see it.
 */
class ResultWrapper(val result: Result<Any?>)
