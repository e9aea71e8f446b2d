/*
 * Robolectric tests that drive the webview channel's Android glue: a display instance built from a
 * PluginBinding whose messenger records what it sends, DisplayListenerAdapter forwarding display
 * events to a VsyncWaiter or to listeners, and WebViewPigeonHandler, whose integer argument picks
 * which job an instance does. Each test builds the object, calls the entry point the platform or
 * Flutter would call, idles the main looper where work is posted, and checks the recorded
 * messages, replies or state. Handler replies are lists: one element for success, and code,
 * message and details for failure.
 */
package app.webview

import android.app.Activity
import android.hardware.display.DisplayManager
import android.os.Looper
import android.util.Size
import android.view.View
import android.view.WindowInsets
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.media3.decoder.flac.FlacExtractor
import androidx.media3.decoder.midi.MidiExtractor
import core.SurfaceRequestHandle
import events.EventHolder
import extractors.BasicExtractor
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.view.VsyncWaiter
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewJobsTest {
    /**
     * Robolectric's application, used as the context for views and system services in every test.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun scrollOfACreatedWebViewIsSentWithItsIdentifier() {
        // Each entry is the channel name with the decoded message, in send order.
        val sent = ArrayList<Any?>()
        val replies = ArrayList<Result<*>>()
        lateinit var binding: PluginBinding
        // binding must be lateinit because the messenger lambda reads binding.messageCodec, which
        // exists only once the constructor has returned; every send is recorded and answered with
        // a code, message, null error list.
        binding = PluginBinding(context, BinaryMessenger { channel, message, callback ->
            sent.add(listOf(channel, binding.messageCodec.decodeMessage(message)))
            callback!!(binding.messageCodec.encodeMessage(listOf("code", "message", null)))
        })
        val view = DisplayInstanceFactory(binding).createDisplayInstance()
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(view)
        view.scrollTo(3, 4)
        // Runs what was posted to the main looper so the sends have happened before the check.
        shadowOf(Looper.getMainLooper()).idle()
        // The payload is identifier 0, then the new scroll position 3, 4 and the old 0, 0, all as
        // Long.
        assertEquals(listOf(listOf("dev.flutter.pigeon.webview_flutter_android.WebView.onScrollChanged", listOf(0L, 3L, 4L, 0L, 0L))), sent)

        // The reply reaches the reply callback's function as a failure with the error list's fields.
        reply.ReplyCallback({ replies += it as Result<*> }, 20).reply(listOf("code", "message", "details"))
        // A null reply fails with code channel-error.
        reply.ReplyCallback({ replies += it as Result<*> }, 20).reply(null)
        // A one-element list is a success even when its element is null.
        reply.ReplyCallback({ replies += it as Result<*> }, 20).reply(listOf(null))
        assertEquals(listOf("code", "channel-error"), replies.take(2).map { (it.exceptionOrNull() as PigeonError).code })
        assertTrue(replies[2].isSuccess)
    }

    @Test
    fun displayEventsReachTheEngineAndTheListeners() {
        val manager = context.getSystemService(DisplayManager::class.java)!!
        // Display 0 is set to 90 Hz so onDisplayChanged(0) has a rate to read.
        shadowOf(manager.getDisplay(0)).setRefreshRate(90f)
        val vsync = VsyncWaiter()
        DisplayListenerAdapter(vsync, manager, 1).onDisplayChanged(0)
        // 1,000,000,000 ns / 90 = 11,111,111.1, kept as 11,111,111 ns per frame; the engine gets
        // the 90 fps unchanged.
        assertEquals(11_111_111L, vsync.refreshPeriodNanos)
        assertEquals(90f, vsync.flutterJNI.refreshRateFPS)

        val events = ArrayList<String>()
        val listener = object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(id: Int) { events += "added $id" }
            override fun onDisplayRemoved(id: Int) { events += "removed $id" }
            override fun onDisplayChanged(id: Int) { events += "changed $id" }
        }
        val adapter = DisplayListenerAdapter(arrayListOf(listener), manager, 0)
        adapter.onDisplayAdded(2)
        adapter.onDisplayChanged(7)
        adapter.onDisplayChanged(0)
        adapter.onDisplayRemoved(2)
        // Added and removed pass for any id, but changes reach the listeners only for display 0,
        // so the change to 7 is dropped.
        assertEquals(listOf("added 2", "changed 0", "removed 2"), events)
    }

    @Test
    fun overrideFlagIsSetOnlyOnAConfigurableClient() {
        val client = ConfigurableWebViewClient()
        var reply: Any? = null
        // Kind 5 takes the client and a flag; success replies with a one-element list holding
        // null.
        WebViewPigeonHandler(5).onMessage(listOf(client, true)) { reply = it }
        assertEquals(listOf(null), reply)
        // The flag now decides URL loading: true makes the client override it.
        assertTrue(client.shouldOverrideUrlLoading(WebView(context), "https://example.org"))

        WebViewPigeonHandler(5).onMessage(listOf(WebViewClient(), true)) { reply = it }
        // A client of another type fails, with the exception's simple class name first in the
        // error list.
        assertEquals("IllegalStateException", (reply as List<*>)[0])
    }

    @Test
    fun lookupRepliesWithTheAssetPath() {
        var reply: Any? = null
        // Kind 6 prefixes the asset path with flutter_assets/.
        WebViewPigeonHandler(6).onMessage(listOf("images/logo.png")) { reply = it }
        assertEquals(listOf("flutter_assets/images/logo.png"), reply)
    }

    @Test
    fun clientCallbackRepliesAreTakenInEveryForm() {
        // Kinds 0 to 4 each accept a success list, a full error list and null; a two-element list
        // throws because its third field, details, is read.
        for (kind in 0..4) {
            val handler = WebViewPigeonHandler(kind)
            handler.reply(listOf(null))
            handler.reply(listOf("code", "message", "details"))
            handler.reply(null)
            assertThrows(IndexOutOfBoundsException::class.java) { handler.reply(listOf("code", "message")) }
        }
    }

    @Test
    fun providedSurfaceIsReleasedWhenTheCameraIsDone() {
        val request = SurfaceRequestHandle(Size(640, 480))
        // Kind 0 answers the request with a surface of its own; closing the request releases it,
        // so the surface stops being valid.
        WebViewPigeonHandler(0).onSurfaceRequested(request)
        val surface = request.surface!!
        assertTrue(surface.isValid)
        request.close()
        assertFalse(surface.isValid)
    }

    @Test
    fun smallCallbacks() {
        WebViewPigeonHandler(9).accept(EventHolder("payload"))
        val executor = Executors.newSingleThreadExecutor()
        // Kind 10 shuts the given executor down.
        WebViewPigeonHandler(10).accept(executor)
        assertTrue(executor.isShutdown)
        // Kind 11 rejects the stream; the message groups Int.MAX_VALUE by the default locale, such
        // as 2,147,483,647, so the expected text is built the same way.
        val error = assertThrows(IllegalArgumentException::class.java) { WebViewPigeonHandler(11).accept(ByteArrayOutputStream()) }
        assertEquals(String.format("Cannot read more than %,d into a byte array", Int.MAX_VALUE), error.message)

        val view = View(context)
        // check follows focus: false before, true once the view, made focusable in touch mode, has
        // requested it.
        assertFalse(WebViewPigeonHandler(0).check(view))
        view.isFocusableInTouchMode = true
        view.requestFocus()
        assertTrue(WebViewPigeonHandler(0).check(view))
        val insets = WindowInsets.Builder().build()
        // Insets come back as the same instance, and apply returns its view.
        assertSame(insets, WebViewPigeonHandler(0).onApplyInsets(view, insets))
        assertSame(view, WebViewPigeonHandler(0).apply(view))
    }

    @Test
    fun extractorsAreFoundByName() {
        // Kind 12 loads a constructor taking an int flags value and kind 13 a no-argument one;
        // createExtractors gives exactly one BasicExtractor.
        assertTrue(WebViewPigeonHandler(12).loadExtractorConstructor()!!.newInstance(0) is FlacExtractor)
        assertTrue(WebViewPigeonHandler(13).loadExtractorConstructor()!!.newInstance() is MidiExtractor)
        val extractors = WebViewPigeonHandler(0).createExtractors()
        assertTrue(extractors.single() is BasicExtractor)
    }
}
