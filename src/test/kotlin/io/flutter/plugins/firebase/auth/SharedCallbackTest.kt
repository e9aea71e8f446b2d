/*
 * Robolectric tests of SharedCallback, which forwards each interface call to the target it was
 * built with, an integer choosing the behavior. They cover player events, Sentry scope and hint
 * callbacks, cue sampling from a seek time, reflective instance creation, and Firebase Auth task
 * outcomes and multi-factor sign-in. The auth cases reply through PigeonReply and keep sessions,
 * secrets, resolvers and assertions in the shared MultiFactorStore and TotpSecretStore maps, keyed
 * by string ids.
 */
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
import kotlin.jvm.internal.Ref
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
class SharedCallbackTest {
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private val replies = ArrayList<Any?>()

    /**
     * Each reply lands in replies, in call order.
     */
    private fun reply() = PigeonReply(ArrayList(), { replies += it })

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
        // zip stops at the shorter list, so kinds 26, 27 and 28 deliver the first three events and
        // current is left for the next line.
        for ((kind, event) in listOf(26, 27, 28).zip(events)) SharedCallback(event, kind).invoke(listener)
        // Kind 0 with a wrapped player sends the player's current metadata, the fourth expected
        // event.
        SharedCallback(PlayerWrapper(Player(current)), 0).invoke(listener)
        assertEquals(events, heard)
    }

    @Test
    fun sentryCallbacksHandTheScopeOn() {
        val scope = Scope()
        val context = PropagationContext()
        // Kind 0 sets a given context on the scope, or, through run, puts the target context onto
        // the scope passed in.
        SharedCallback(scope, 0).accept(context)
        assertSame(context, scope.propagationContext)
        val other = PropagationContext()
        SharedCallback(other, 0).run(scope)
        assertSame(other, scope.propagationContext)

        val gestures = SentryGestureListener()
        val buffer = BufferCaptureStrategy()
        val session = SessionCaptureStrategy()
        val holder = Ref.ObjectRef<Any?>()
        // Kinds 13 to 16 hand the scope to each target in turn.
        listOf(gestures, buffer, session, holder).forEachIndexed { index, target -> SharedCallback(target, 13 + index).run(scope) }
        assertEquals(listOf(scope, scope, scope, scope), listOf(gestures.scope, buffer.scope, session.scope, holder.element))

        val logged = ArrayList<String>()
        // Kind 17 logs a mismatch between the hint's class and the expected one.
        SharedCallback(io.sentry.ILogger { logged += it }, 17).accept("hint", Integer::class.java)
        assertEquals(listOf("java.lang.String is not java.lang.Integer"), logged)
        var consumed: Any? = null
        // The nullable consumer gets the hint even though it isn't an Integer.
        SharedCallback(HintUtils.SentryNullableConsumer<Any?> { consumed = it }, 0).accept("hint", Integer::class.java)
        assertEquals("hint", consumed)
    }

    @Test
    fun cuesAreWrittenFromTheSeekTimeOn() {
        // Seek time 5000: 1000 + 3999 = 4999 falls short of it and 1000 + 4000 = 5000 reaches it,
        // so both are sampled but only the second is written.
        val collector = SampleCollector(5000)
        SharedCallback(collector, 21).accept(TimedCues(listOf("early"), 1000, 3999))
        SharedCallback(collector, 21).accept(TimedCues(listOf("late"), 1000, 4000))
        assertEquals(2, collector.samples.size)
        assertEquals(listOf(collector.samples[1]), collector.output)
        // Long.MIN_VALUE + 1, below any cue time, so every sample is also written.
        val all = SampleCollector(-9223372036854775807L)
        SharedCallback(all, 21).accept(TimedCues(listOf("any"), 0, 1))
        assertEquals(all.samples, all.output)

        val cues = TimedCues(listOf("sink"), 0, 1)
        var sunk: Any? = null
        // A cue sink receives the cues object itself.
        SharedCallback(sinks.CueSink { sunk = it }, 0).accept(cues)
        assertSame(cues, sunk)
    }

    /**
     * The default shows whether the constructor ran.
     */
    class Made(val field: String = "set by constructor")

    /**
     * Its initializer always throws, to test constructor failure.
     */
    class Failing {
        init {
            throw IllegalStateException("no")
        }
    }

    @Test
    fun instancesAreMadeWithOrWithoutTheirConstructor() {
        // Kind 24 calls the constructor; a failure is rethrown as RuntimeException with the cause
        // kept and the message naming Failing#Failing().
        assertEquals("set by constructor", (SharedCallback(Made::class.java.getConstructor(), 24).create() as Made).field)
        val error = assertThrows(RuntimeException::class.java) { SharedCallback(Failing::class.java.getConstructor(), 24).create() }
        assertTrue(error.cause is IllegalStateException)
        assertTrue(error.message!!.contains("Failing#Failing()"))
        // Kind 0 with a class makes an instance without running a constructor, so field stays
        // null; an interface cannot be made, so it throws.
        assertNull((SharedCallback(Made::class.java, 0).create() as Made).field)
        assertThrows(RuntimeException::class.java) { SharedCallback(Runnable::class.java, 0).create() }
    }

    @Test
    fun authTasksAreReplied() {
        val signedIn = Tasks.forResult<Any?>(AuthResult("user-1"))
        val failed = Tasks.forException<Any?>(IllegalStateException("denied"))
        // Kind 0 replies with the user in a list, kind 5 with null.
        SharedCallback(reply(), 0).onComplete(signedIn)
        SharedCallback(reply(), 5).onComplete(signedIn)
        // Kinds 1 and 2 reply the exception's simple name; kind 4 maps that exact not-linked
        // message to NO_SUCH_PROVIDER.
        SharedCallback(reply(), 1).onComplete(failed)
        SharedCallback(reply(), 2).onComplete(failed)
        SharedCallback(reply(), 4).onComplete(Tasks.forException(Exception("User was not linked to an account with the given provider.")))
        assertEquals(listOf(listOf(listOf("user-1")), listOf(null)), replies.take(2))
        assertEquals(listOf("IllegalStateException", "IllegalStateException", "NO_SUCH_PROVIDER"), replies.drop(2).map { (it as List<*>)[0] })

        replies.clear()
        val session = MultiFactorSession()
        // Kind 7 saves the session in MultiFactorStore.sessions and replies with the id it was
        // saved under.
        SharedCallback(reply(), 7).onComplete(Tasks.forResult(session))
        val id = ((replies[0] as List<*>)[0] as PigeonMultiFactorSession).id
        assertSame(session, MultiFactorStore.sessions[id])
        // Kind 11 widens the Int fields to Long and keeps the secret in TotpSecretStore under its
        // key.
        SharedCallback(reply(), 11).onComplete(Tasks.forResult(TotpSecret("secret", 30, 6, "SHA1", 99L)))
        val secret = (replies[1] as List<*>)[0] as PigeonTotpSecret
        assertEquals(listOf(30L, 6L, 99L, "SHA1", "secret"), with(secret) { listOf(codeIntervalSeconds, codeLength, enrollmentCompletionDeadline, hashAlgorithm, secretKey) })
        assertTrue(TotpSecretStore.secrets.containsKey("secret"))
    }

    @Test
    fun multiFactorSignInRepliesWithTheUser() {
        MultiFactorStore.resolvers["resolver"] = MultiFactorResolver("user-2")
        MultiFactorStore.assertions["assertion"] = MultiFactorAssertion()
        // Arguments are resolver id, phone credential and assertion id; either the credential or
        // the stored assertion signs in.
        SharedCallback(null, 0).onMessage(arrayListOf("resolver", PigeonPhoneCredential("verification", "123456"), null)) { replies += it }
        SharedCallback(null, 0).onMessage(arrayListOf("resolver", null, "assertion")) { replies += it }
        // Runs what the first two calls posted to the main looper before checking.
        shadowOf(Looper.getMainLooper()).idle()
        // An unknown resolver id replies with an Exception error and null details.
        SharedCallback(null, 0).onMessage(arrayListOf("unknown", null, "assertion")) { replies += it }
        assertEquals(listOf(listOf(listOf("user-2")), listOf(listOf("user-2")), listOf("Exception", "Resolver not found", null)), replies)
    }
}
