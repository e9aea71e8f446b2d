package io.flutter.plugins.firebase.auth

import android.os.Looper
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.MultiFactorAssertion
import com.google.firebase.auth.MultiFactorResolver
import com.google.firebase.auth.MultiFactorSession
import com.google.firebase.auth.TotpSecret
import cues.CueBatch
import io.sentry.PropagationContext
import io.sentry.Scope
import io.sentry.android.core.internal.gestures.SentryGestureListener
import io.sentry.android.replay.capture.BufferCaptureStrategy
import io.sentry.android.replay.capture.SessionCaptureStrategy
import io.sentry.util.HintUtils
import kotlin.jvm.internal.s_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import playback.AudioSettings
import playback.MetadataSnapshot
import playback.PlaybackListener
import players.Player
import players.PlayerWrapper
import subtitles.SampleCollector
import subtitles.TimedCues

@RunWith(RobolectricTestRunner::class)
class F2Test {
    private val replies = ArrayList<Any?>()

    private fun reply() = t0_2(ArrayList(), { replies += it })

    @Test
    fun playerEventsReachThePlaybackListener() {
        val heard = ArrayList<Any>()
        val listener = object : PlaybackListener {
            override fun onMediaMetadataChanged(mediaMetadata: MetadataSnapshot) { heard += mediaMetadata }
            override fun onAudioAttributesChanged(audioAttributes: AudioSettings) { heard += audioAttributes }
            override fun onCues(cues: CueBatch) { heard += cues }
        }
        val current = MetadataSnapshot()
        val events = listOf(MetadataSnapshot(), AudioSettings(), CueBatch(), current)
        for ((kind, event) in listOf(26, 27, 28).zip(events)) f_2(event, kind).invoke(listener)
        f_2(PlayerWrapper(Player(current)), 0).invoke(listener)
        assertEquals(events, heard)
    }

    @Test
    fun sentryCallbacksHandTheScopeOn() {
        val scope = Scope()
        val context = PropagationContext()
        f_2(scope, 0).accept(context)
        assertSame(context, scope.propagationContext)
        val other = PropagationContext()
        f_2(other, 0).run(scope)
        assertSame(other, scope.propagationContext)

        val gestures = SentryGestureListener()
        val buffer = BufferCaptureStrategy()
        val session = SessionCaptureStrategy()
        val holder = s_2()
        listOf(gestures, buffer, session, holder).forEachIndexed { index, target -> f_2(target, 13 + index).run(scope) }
        assertEquals(listOf(scope, scope, scope, scope), listOf(gestures.scope, buffer.scope, session.scope, holder.a))

        val logged = ArrayList<String>()
        f_2(io.sentry.ILogger { logged += it }, 17).accept("hint", Integer::class.java)
        assertEquals(listOf("java.lang.String is not java.lang.Integer"), logged)
        var consumed: Any? = null
        f_2(HintUtils.SentryNullableConsumer<Any?> { consumed = it }, 0).accept("hint", Integer::class.java)
        assertEquals("hint", consumed)
    }

    @Test
    fun cuesAreWrittenFromTheSeekTimeOn() {
        val collector = SampleCollector(5000)
        f_2(collector, 21).accept(TimedCues(listOf("early"), 1000, 3999))
        f_2(collector, 21).accept(TimedCues(listOf("late"), 1000, 4000))
        assertEquals(2, collector.samples.size)
        assertEquals(listOf(collector.samples[1]), collector.output)
        val all = SampleCollector(-9223372036854775807L)
        f_2(all, 21).accept(TimedCues(listOf("any"), 0, 1))
        assertEquals(all.samples, all.output)

        val cues = TimedCues(listOf("sink"), 0, 1)
        var sunk: Any? = null
        f_2(sinks.CueSink { sunk = it }, 0).accept(cues)
        assertSame(cues, sunk)
    }

    class Made(val field: String = "set by constructor")

    class Failing {
        init {
            throw IllegalStateException("no")
        }
    }

    @Test
    fun instancesAreMadeWithOrWithoutTheirConstructor() {
        assertEquals("set by constructor", (f_2(Made::class.java.getConstructor(), 24).create() as Made).field)
        val error = assertThrows(RuntimeException::class.java) { f_2(Failing::class.java.getConstructor(), 24).create() }
        assertTrue(error.cause is IllegalStateException)
        assertTrue(error.message!!.contains("Failing#Failing()"))
        assertNull((f_2(Made::class.java, 0).create() as Made).field)
        assertThrows(RuntimeException::class.java) { f_2(Runnable::class.java, 0).create() }
    }

    @Test
    fun authTasksAreReplied() {
        val signedIn = Tasks.forResult<Any?>(AuthResult("user-1"))
        val failed = Tasks.forException<Any?>(IllegalStateException("denied"))
        f_2(reply(), 0).onComplete(signedIn)
        f_2(reply(), 5).onComplete(signedIn)
        f_2(reply(), 1).onComplete(failed)
        f_2(reply(), 2).onComplete(failed)
        f_2(reply(), 4).onComplete(Tasks.forException(Exception("User was not linked to an account with the given provider.")))
        assertEquals(listOf(listOf(listOf("user-1")), listOf(null)), replies.take(2))
        assertEquals(listOf("IllegalStateException", "IllegalStateException", "NO_SUCH_PROVIDER"), replies.drop(2).map { (it as List<*>)[0] })

        replies.clear()
        val session = MultiFactorSession()
        f_2(reply(), 7).onComplete(Tasks.forResult(session))
        val id = ((replies[0] as List<*>)[0] as k0_2).a
        assertSame(session, n_2.b[id])
        f_2(reply(), 11).onComplete(Tasks.forResult(TotpSecret("secret", 30, 6, "SHA1", 99L)))
        val secret = (replies[1] as List<*>)[0] as n0_2
        assertEquals(listOf(30L, 6L, 99L, "SHA1", "secret"), listOf(secret.a, secret.b, secret.c, secret.d, secret.e))
        assertTrue(o_2.a.containsKey("secret"))
    }

    @Test
    fun multiFactorSignInRepliesWithTheUser() {
        n_2.c["resolver"] = MultiFactorResolver("user-2")
        n_2.d["assertion"] = MultiFactorAssertion()
        f_2(null, 0).onMessage(arrayListOf("resolver", l0_2("verification", "123456"), null)) { replies += it }
        f_2(null, 0).onMessage(arrayListOf("resolver", null, "assertion")) { replies += it }
        shadowOf(Looper.getMainLooper()).idle()
        f_2(null, 0).onMessage(arrayListOf("unknown", null, "assertion")) { replies += it }
        assertEquals(listOf(listOf(listOf("user-2")), listOf(listOf("user-2")), listOf("Exception", "Resolver not found", null)), replies)
    }
}
