/*
 * Implements many unrelated callback interfaces in one class. Each instance carries a target and a
 * kind number, and every callback method casts target to the type that kind expects and acts on
 * it. The Firebase Auth paths carry most of the logic: onComplete turns a finished task into a
 * pigeon reply through a PigeonReply target. onMessage looks up a stored multi-factor resolver and
 * starts a sign-in whose completion comes back to this class as kind 10. Kind 7 and the default
 * onComplete branch write the global MultiFactorStore and TotpSecretStore maps, which onMessage
 * reads. The other methods serve Sentry scopes and hints, cue encoding, reflective instance
 * creation and playback listeners.
 */
package io.flutter.plugins.firebase.auth

import androidx.media3.extractor.text.CueEncoder
import app.webview.PigeonError
import callbacks.ListenerEvent
import callbacks.ValueConsumer
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.MultiFactorAssertion
import com.google.firebase.auth.MultiFactorResolver
import com.google.firebase.auth.MultiFactorSession
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.PhoneMultiFactorGenerator
import com.google.firebase.auth.TotpSecret
import cues.CueBatch
import instances.InstanceAllocator
import instances.InstanceFactory
import playback.AudioSettings
import playback.MetadataSnapshot
import playback.PlaybackListener
import players.PlayerWrapper
import reflection.ReflectionSupport
import replies.ReplyLists
import sinks.CueSink
import subtitles.EncodedSample
import subtitles.SampleCollector
import subtitles.TimedCues

import io.flutter.plugin.common.BasicMessageChannel
import io.sentry.ILogger
import io.sentry.IScope
import io.sentry.PropagationContext
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.android.core.internal.gestures.SentryGestureListener
import io.sentry.android.replay.capture.BufferCaptureStrategy
import io.sentry.android.replay.capture.SessionCaptureStrategy
import io.sentry.flutter.SentryFlutterReplayRecorder
import io.sentry.util.HintUtils
import io.sentry.util.TracingUtils

import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.ArrayList
import java.util.UUID

import kotlin.jvm.internal.Ref

// Shared callback; [kind] selects which behaviour applies to [target].
class SharedCallback(
    val target: Any?,
    val kind: Int
) :
    OnCompleteListener<Any?>,
    BasicMessageChannel.MessageHandler<Any?>,
    ScopeCallback,
    HintUtils.SentryHintFallback,
    Scope.IWithPropagationContext,
    ValueConsumer<Any?>,
    InstanceFactory,
    ListenerEvent {

    /**
     * This callback ignores kind; target must always be an IScope here.
     */
    override fun accept(propagationContextArg: PropagationContext) {
        TracingUtils.b(target as IScope, propagationContextArg)
    }

    /**
     * Kind 17 treats target as an ILogger; every other kind treats it as a nullable consumer.
     */
    override fun accept(hintArg: Any?, classArg: Class<*>) {
        when (kind) {
            17 ->
                HintUtils.a(target as ILogger, hintArg, classArg)
            else ->
                @Suppress("UNCHECKED_CAST")
                HintUtils.b(target as HintUtils.SentryNullableConsumer<Any?>, hintArg, classArg)
        }
    }

    /**
     * Kind 21 encodes a batch of timed cues into a sample for a SampleCollector. Every other kind
     * passes the input straight to target as a CueSink. Both paths cast inputArg to TimedCues.
     */
    override fun accept(inputArg: Any?) {
        when (kind) {
            21 -> {
                val collector = target as SampleCollector
                val timedCues = inputArg as TimedCues
                val startTimeUs = timedCues.startTimeUs
                val cues = timedCues.cues
                // The encoded bytes carry the cues and their duration. The sample's time is the
                // batch's start time, not its end.
                val encoded = CueEncoder().encode(cues, timedCues.durationUs)
                val sample = EncodedSample(startTimeUs, encoded)
                // Every sample is kept in collector.samples, even one that is not written below.
                collector.samples.add(sample)
                // The seek time is read from the collector on every call, so changing it affects
                // only samples that arrive afterwards. Samples already stored stay in
                // collector.samples.
                val seekTimeUs = collector.seekTimeUs
                // With seekTimeUs at this sentinel every sample is written. Otherwise only cues
                // ending at or after the seek time are written, so a seek time of 5000 skips a cue
                // ending at 4999.
                if (seekTimeUs == -9223372036854775807L || timedCues.endTimeUs >= seekTimeUs) {
                    // The sample was stored before this call, so the collector's list already
                    // holds it when it is written.
                    collector.writeSample(sample)
                }
            }
            else -> {
                (target as CueSink).consume(inputArg as TimedCues)
            }
        }
    }

    /**
     * Kind 24 calls a no-arg constructor. Any other kind passes rawType to InstanceAllocator.
     */
    override fun create(): Any? {
        // Kind 24 needs target to be a Constructor and every other kind needs a Class. A wrong
        // pairing fails with ClassCastException before any creation is attempted.
        return when (kind) {
            24 -> {
                val constructor = target as Constructor<*>
                try {
                    // newInstance gets no arguments, so target must be a constructor without
                    // parameters. Each of the three reflective failures below is rethrown as a
                    // RuntimeException that names the constructor.
                    constructor.newInstance()
                } catch (e: InstantiationException) {
                    // InstantiationException arises when the constructor belongs to an abstract
                    // class. The message shows the constructor as ReflectionSupport.describe
                    // renders it.
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionSupport.describe(constructor) + "' with no args",
                        e
                    )
                } catch (e: InvocationTargetException) {
                    // Passes the exception thrown inside the constructor as the cause, not the
                    // reflective wrapper.
                    throw RuntimeException(
                        ("Failed to invoke constructor '"
                            + ReflectionSupport.describe(constructor) + "' with no args"),
                        e.cause
                    )
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }

            else -> {
                val rawType = target as Class<*>
                try {
                    // The object is created without running any constructor or field initializer,
                    // so its fields start at null, zero or false.
                    InstanceAllocator.INSTANCE.allocate(rawType)
                } catch (e: Exception) {
                    // Any allocation failure is rethrown with rawType in the message.
                    throw RuntimeException(
                        ("Unable to create instance of " + rawType + ". Registering an InstanceCreator"
                            + " or a TypeAdapter for this type, or adding a no-args constructor may fix this problem."),
                        e
                    )
                }
            }
        }
    }

    /**
     * Kinds 26–28 pass target itself. Any other kind reads mediaMetadata from the wrapped player
     * each time the event is dispatched.
     */
    override fun invoke(listenerArg: Any?) {
        when (kind) {
            // Every kind casts listenerArg to PlaybackListener. With kinds 26 to 28, each listener
            // receives the very same target object.
            26 ->
                (listenerArg as PlaybackListener).onMediaMetadataChanged((target as MetadataSnapshot))
            27 ->
                (listenerArg as PlaybackListener).onAudioAttributesChanged((target as AudioSettings))
            28 ->
                (listenerArg as PlaybackListener).onCues((target as CueBatch))
            else ->
                (listenerArg as PlaybackListener).onMediaMetadataChanged((target as PlayerWrapper).player.mediaMetadata)
        }
    }

    /**
     * Kind decides which type target is cast to, so a kind that does not match target fails with
     * ClassCastException. On success, the value is inserted at index 0 of callback.wrapped and that
     * same list is sent as the reply.
     */
    override fun onComplete(task: Task<Any?>) {
        // Kinds 0 to 3 and 10 send an AuthResult, and kind 4 does the same with one special error.
        // Kinds 5, 6, 8 and 9 send null, kind 7 sends a session, and every other kind sends a TOTP
        // secret.
        when (kind) {
            0 -> {
                val callback = target as PigeonReply
                if (task.isSuccessful) {
                    // parseAuthResult gives a one-element list holding the user. When wrapped
                    // starts empty, as onMessage creates it, inserting that list at index 0 makes
                    // the reply [[user]].
                    val authResult = PigeonParser.parseAuthResult(task.result as AuthResult)
                    val wrapped = callback.wrapped
                    wrapped.add(0, authResult)
                    callback.channelReply.reply(wrapped)
                } else {
                    // A failed task leaves wrapped untouched. The reply is the error list built
                    // from ExceptionParser.parse, which uses the exception's class name and
                    // message.
                    callback.error(ExceptionParser.parse(task.exception))
                }
            }
            // Kinds 0, 1 and 10 are identical in both branches.
            1 -> {
                val callback = target as PigeonReply
                if (task.isSuccessful) {
                    val authResult = PigeonParser.parseAuthResult(task.result as AuthResult)
                    val wrapped = callback.wrapped
                    wrapped.add(0, authResult)
                    callback.channelReply.reply(wrapped)
                } else {
                    callback.error(ExceptionParser.parse(task.exception))
                }
            }
            2 -> {
                val callback = target as PigeonReply
                if (task.isSuccessful) {
                    val authResult = PigeonParser.parseAuthResult(task.result as AuthResult)
                    val wrapped = callback.wrapped
                    wrapped.add(0, authResult)
                    callback.channelReply.reply(wrapped)
                } else {
                    // Kinds 2 and 3 and the default branch reply with ReplyLists.wrapError
                    // directly instead of calling callback.error.
                    val error = ExceptionParser.parse(task.exception)
                    // The list sent here is exactly what callback.error would send, because
                    // PigeonReply.error performs these same two steps.
                    val errorList = ReplyLists.wrapError(error)
                    callback.channelReply.reply(errorList)
                }
            }
            3 -> {
                val callback = target as PigeonReply
                if (task.isSuccessful) {
                    val authResult = PigeonParser.parseAuthResult(task.result as AuthResult)
                    val wrapped = callback.wrapped
                    wrapped.add(0, authResult)
                    callback.channelReply.reply(wrapped)
                } else {
                    val error = ExceptionParser.parse(task.exception)
                    val errorList = ReplyLists.wrapError(error)
                    callback.channelReply.reply(errorList)
                }
            }
            // Kind 4 differs from kind 0 only in how a failure is reported.
            4 -> {
                val callback = target as PigeonReply
                if (task.isSuccessful) {
                    val authResult = PigeonParser.parseAuthResult(task.result as AuthResult)
                    val wrapped = callback.wrapped
                    wrapped.add(0, authResult)
                    callback.channelReply.reply(wrapped)
                } else {
                    val exception = task.exception
                    // Only this exact message text maps to NO_SUCH_PROVIDER. Every other failure
                    // goes through ExceptionParser.parse.
                    if (exception!!.message!!
                            .contains("User was not linked to an account with the given provider.")
                    ) {
                        // The check is a substring test, so the phrase may sit anywhere in a
                        // longer message. The error sent has a fixed code and message and no
                        // details.
                        callback.error(
                            PigeonError(
                                "NO_SUCH_PROVIDER",
                                "User was not linked to an account with the given provider.",
                                null
                            )
                        )
                    } else {
                        // Any other failure is parsed as in the other kinds, with the exception's
                        // class name as the code.
                        callback.error(ExceptionParser.parse(exception))
                    }
                }
            }
            5 -> {
                val callback = target as PigeonReply
                if (task.isSuccessful) {
                    val wrapped = callback.wrapped
                    // Operations with no payload reply with null at index 0.
                    wrapped.add(0, null)
                    callback.channelReply.reply(wrapped)
                } else {
                    callback.error(ExceptionParser.parse(task.exception))
                }
            }
            // Kinds 6, 8 and 9 behave exactly like kind 5.
            6 -> {
                val callback = target as PigeonReply
                if (task.isSuccessful) {
                    val wrapped = callback.wrapped
                    wrapped.add(0, null)
                    callback.channelReply.reply(wrapped)
                } else {
                    callback.error(ExceptionParser.parse(task.exception))
                }
            }
            7 -> {
                val callback = target as PigeonReply
                if (task.isSuccessful) {
                    val session = task.result as MultiFactorSession
                    // The session is stored in MultiFactorStore.sessions under a fresh random UUID,
                    // and that id is the one carried in the reply.
                    val sessionId = UUID.randomUUID().toString()
                    // The session is stored before the reply is built, so the id sent always names
                    // an entry already in the map.
                    MultiFactorStore.sessions.put(sessionId, session)
                    // PigeonMultiFactorSession carries nothing but the id, so the session object
                    // itself is never sent.
                    val sessionInfo = PigeonMultiFactorSession()
                    if (sessionId == null) {
                        throw IllegalStateException("Nonnull field \"id\" is null.")
                    }
                    sessionInfo.id = sessionId
                    val wrapped = callback.wrapped
                    wrapped.add(0, sessionInfo)
                    callback.channelReply.reply(wrapped)
                } else {
                    callback.error(ExceptionParser.parse(task.exception))
                }
            }
            8 -> {
                val callback = target as PigeonReply
                if (task.isSuccessful) {
                    val wrapped = callback.wrapped
                    wrapped.add(0, null)
                    callback.channelReply.reply(wrapped)
                } else {
                    callback.error(ExceptionParser.parse(task.exception))
                }
            }
            9 -> {
                val callback = target as PigeonReply
                if (task.isSuccessful) {
                    val wrapped = callback.wrapped
                    wrapped.add(0, null)
                    callback.channelReply.reply(wrapped)
                } else {
                    callback.error(ExceptionParser.parse(task.exception))
                }
            }
            10 -> {
                val callback = target as PigeonReply
                if (task.isSuccessful) {
                    // Kind 10 is the listener that onMessage attaches, so this branch answers the
                    // resolver sign-in with [[user]] or an error list.
                    val authResult = PigeonParser.parseAuthResult(task.result as AuthResult)
                    val wrapped = callback.wrapped
                    wrapped.add(0, authResult)
                    callback.channelReply.reply(wrapped)
                } else {
                    callback.error(ExceptionParser.parse(task.exception))
                }
            }
            else -> {
                // This branch serves every kind not matched above, and any such kind expects a
                // TotpSecret as the task's result.
                val callback = target as PigeonReply
                if (task.isSuccessful) {
                    val secret = task.result as TotpSecret
                    // The secret is stored in TotpSecretStore.secrets, keyed by its shared secret
                    // key, before the reply object is built.
                    TotpSecretStore.secrets.put(secret.sharedSecretKey, secret)
                    // The Int fields are widened to Long for the reply object.
                    val codeIntervalSeconds: Long = secret.codeIntervalSeconds.toLong()
                    val codeLength: Long = secret.codeLength.toLong()
                    val sharedSecretKey = secret.sharedSecretKey
                    val hashAlgorithm = secret.hashAlgorithm
                    // enrollmentCompletionDeadline is already a Long and is copied as it is.
                    val enrollmentDeadline: Long = secret.enrollmentCompletionDeadline
                    val secretInfo = PigeonTotpSecret()
                    secretInfo.codeIntervalSeconds = codeIntervalSeconds
                    secretInfo.codeLength = codeLength
                    secretInfo.enrollmentCompletionDeadline = enrollmentDeadline
                    secretInfo.hashAlgorithm = hashAlgorithm
                    // A null shared key throws before any reply is sent. By then the map entry
                    // above has already been written.
                    if (sharedSecretKey == null) {
                        throw IllegalStateException("Nonnull field \"secretKey\" is null.")
                    }
                    secretInfo.secretKey = sharedSecretKey
                    val wrapped = callback.wrapped
                    wrapped.add(0, secretInfo)
                    // The reply carries the interval, length, deadline, algorithm and key. The
                    // TotpSecret itself stays in TotpSecretStore, found by its key.
                    callback.channelReply.reply(wrapped)
                } else {
                    val error = ExceptionParser.parse(task.exception)
                    val errorList = ReplyLists.wrapError(error)
                    // This is the same reply callback.error would send, as in kinds 2 and 3.
                    callback.channelReply.reply(errorList)
                }
            }
        }
    }

    /**
     * The message list holds the resolver id at [0], an optional phone credential at [1], and at
     * [2] an assertion id that is used only when [1] is null.
     */
    override fun onMessage(messageArg: Any?, replyArg: BasicMessageChannel.Reply<Any?>) {
        // This empty list becomes PigeonReply.wrapped, so a successful reply from kind 10 is
        // [[user]].
        val channelResult = ArrayList<Any?>()
        // The message must hold at least three elements, or indexing throws before any reply is
        // sent.
        val args = messageArg as ArrayList<*>
        val resolverId = args[0] as String
        val phoneCredential = args[1] as PigeonPhoneCredential?
        val assertionId = args[2] as String?
        val result = PigeonReply(channelResult, replyArg)
        // An unknown resolver id is answered with an error and starts no sign-in.
        val resolver = MultiFactorStore.resolvers.get(resolverId) as MultiFactorResolver?
        if (resolver == null) {
            // ExceptionParser turns this into code Exception with message Resolver not found: the
            // class's simple name and the message given here.
            result.error(ExceptionParser.parse(Exception("Resolver not found")))
            return
        }
        // A phone credential takes precedence. Without one, the assertion is looked up in
        // MultiFactorStore.assertions by id.
        val assertion = if (phoneCredential != null)
            // A phone credential builds a fresh assertion from its verification id and SMS code,
            // so that path needs no stored assertion.
            PhoneMultiFactorGenerator.getAssertion(PhoneAuthProvider.getCredential(phoneCredential.verificationId, phoneCredential.smsCode))
        else
            MultiFactorStore.assertions.get(assertionId) as MultiFactorAssertion
        // Completion goes to kind 10, which converts the AuthResult and replies through result.
        @Suppress("UNCHECKED_CAST")
        (resolver.resolveSignIn(assertion) as Task<Any?>).addOnCompleteListener(SharedCallback(result, 10))
    }

    /**
     * Kinds 13–16 hand the scope to target. Any other kind applies target, as a
     * PropagationContext, to the scope.
     */
    override fun run(scopeArg: IScope) {
        // The kind picks both the target's type and the helper that receives it. Any kind outside
        // 13 to 16 goes to the PropagationContext branch and fails its cast unless target is one.
        when (kind) {
            13 ->
                SentryGestureListener.c(target as SentryGestureListener, scopeArg)
            14 ->
                BufferCaptureStrategy.c(target as BufferCaptureStrategy, scopeArg)
            15 ->
                SessionCaptureStrategy.d(target as SessionCaptureStrategy, scopeArg)
            16 ->
                SentryFlutterReplayRecorder.f(target as Ref.ObjectRef<*>, scopeArg)
            else ->
                TracingUtils.c(scopeArg, target as PropagationContext)
        }
    }
}
