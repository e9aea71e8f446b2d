/*
 * Robolectric tests of DispatchingCallback, one class that implements many callback interfaces and
 * forwards each call to the target it was built with, an integer argument usually choosing the
 * behavior. The tests cover activity results, SEI and user-data caption bytes, camera images,
 * futures, player analytics events, task outcomes and snapshot bitmaps. Each builds a target that
 * records what reaches it, calls the interface method a library would call, and checks the
 * recorded state.
 */
package callbacks

import analytics.PlaybackEventTime
import analytics.PlaybackMetricsCollector
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.media.ImageReader
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResult
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.webview.PigeonError
import auth.AuthorizationError
import availability.AvailabilityObservable
import capture.PhotoCaptureSession
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.LoadBundleTaskProgress
import firestore.ValueReply
import io.flutter.plugin.common.EventChannel
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CompletableDeferred
import loading.LoadEventDetails
import mediasource.LoadedMediaInfo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import playback.PlaybackListener
import playback.PlayerError
import playback.TimedMetadata
import sei.SeiMessageReader
import subtitles.EncodedSample
import userdata.UserDataMessageReader
import zsl.ZeroShutterLagControl

@RunWith(RobolectricTestRunner::class)
class DispatchingCallbackTest {

    @Test
    fun photoResultCallsTheSessionBack() {
        // A real temp file, so its deletion on cancel can be observed.
        val file = File.createTempFile("photo", ".jpg")
        val outcomes = ArrayList<String>()
        val session = PhotoCaptureSession(file.path, { outcomes += "cancelled" }, { outcomes += it })
        // RESULT_OK reports the file path to the success callback.
        DispatchingCallback(session, 0).onResult(ActivityResult(Activity.RESULT_OK, null))
        // RESULT_FIRST_USER reports nothing and leaves the file in place.
        DispatchingCallback(session, 0).onResult(ActivityResult(Activity.RESULT_FIRST_USER, null))
        assertTrue(file.exists())
        // Cancel calls the cancel callback and deletes the file.
        DispatchingCallback(session, 0).onResult(ActivityResult(Activity.RESULT_CANCELED, null))
        assertEquals(listOf(file.path, "cancelled"), outcomes)
        assertFalse(file.exists())
    }

    @Test
    fun captionBytesAreWrittenToEachOutput() {
        // Six caption bytes, the payload each output must receive.
        val cc = byteArrayOf(4, 0x41, 0x42, 4, 0x43, 0x44)
        // Seven leading bytes then cc, 13 bytes in all.
        val userData = byteArrayOf(0x47, 0x41, 0x39, 0x34, 3, 0xC2.toByte(), 0xFF.toByte()) + cc
        val otherMessage = byteArrayOf(5, 2, 9, 9)
        // One message of type 5 with 2 payload bytes to skip, then type 4 sized 3 + 13 = 16 for
        // three prefix bytes plus userData, then the trailing 0x80 byte.
        val sei = otherMessage + byteArrayOf(4, (3 + userData.size).toByte(), 0xB5.toByte(), 0, 0x31) + userData + byteArrayOf(0x80.toByte())
        val outputs = listOf(ArrayList<EncodedSample>(), ArrayList())
        DispatchingCallback(SeiMessageReader(outputs), 12).consume(1000, ByteBuffer.wrap(sei))
        // The user-data reader takes userData directly, without the SEI wrapping.
        DispatchingCallback(UserDataMessageReader(outputs), 13).consume(2000, ByteBuffer.wrap(userData))
        // otherMessage carries no caption data, so nothing is written for time 3000.
        DispatchingCallback(UserDataMessageReader(outputs), 13).consume(3000, ByteBuffer.wrap(otherMessage))
        for (output in outputs) {
            // Both readers write to every output, keeping the given timestamps.
            assertEquals(listOf(1000L, 2000L), output.map { it.startTimeUs })
            output.forEach { assertArrayEquals(cc, it.encoded) }
        }
    }

    @Test
    fun latestImageGoesToTheZeroShutterLagBuffer() {
        val control = ZeroShutterLagControl()
        // maxImages is 1, so a second frame can't be acquired while the first is held.
        val reader = ImageReader.newInstance(8, 8, ImageFormat.JPEG, 1)
        // Called on a reader with no frame queued, the callback buffers nothing.
        DispatchingCallback(control, 0).onImageAvailable(reader)
        assertTrue(control.imageBuffer.images.isEmpty())
        reader.setOnImageAvailableListener(DispatchingCallback(control, 0), Handler(Looper.getMainLooper()))
        // The second frame can't be acquired while the first is held: it is skipped, not thrown.
        repeat(2) { reader.surface.unlockCanvasAndPost(reader.surface.lockCanvas(null)) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, control.imageBuffer.images.size)
        assertEquals(1, ShadowLog.getLogsForTag("ZslControlImpl").size)
    }

    @Test
    fun futuresCompleteAsTheirSourceDoes() {
        // The executor runs listeners inline, so the value is available at once.
        val observable = AvailabilityObservable { it.run() }.apply { value = "available" }
        // Kind 15 completes the future with the observable's current value.
        assertEquals("available", CallbackToFutureAdapter.getFuture(DispatchingCallback(observable, 15)).get())

        val done = CompletableDeferred<Any?>()
        val cancelled = CompletableDeferred<Any?>()
        val failed = CompletableDeferred<Any?>()
        // Kind 0 ties each future to its deferred: a value, a cancel and an exception each carry
        // over, the exception wrapped in ExecutionException by get.
        val futures = listOf(done, cancelled, failed).map { CallbackToFutureAdapter.getFuture(DispatchingCallback(it, 0)) }
        done.complete(5)
        cancelled.cancel()
        failed.completeExceptionally(IOException("lost"))
        assertEquals(5, futures[0].get())
        assertTrue(futures[1].isCancelled)
        assertTrue(assertThrows(ExecutionException::class.java) { futures[2].get() }.cause is IOException)
    }

    @Test
    fun playerEventsReachTheirListeners() {
        val collector = PlaybackMetricsCollector()
        val error = PlayerError("decoder failed")
        // 2 dropped and 30 rendered, counted twice below to give 4 and 60.
        val counters = DecoderFrameCounters().apply { droppedBufferCount = 2; renderedOutputBufferCount = 30 }
        // Kind 2 stores the error as pending.
        DispatchingCallback(error, 2).invoke(collector)
        // Kind 3 adds the counters on each call.
        repeat(2) { DispatchingCallback(PlaybackEventTime(), counters, 3).invoke(collector) }
        DispatchingCallback(PlaybackEventTime(), LoadEventDetails(), LoadedMediaInfo(4), IOException(), false).invoke(collector)
        DispatchingCallback(PlaybackEventTime(), "ignored", 1000L).invoke(collector)
        assertSame(error, collector.pendingPlayerError)
        assertEquals(listOf<Any>(4L, 60L, 4), listOf(collector.droppedFrames, collector.playedFrames, collector.ioErrorType))

        val metadata = TimedMetadata()
        var heard: Any? = null
        DispatchingCallback(metadata, 0).invoke(object : PlaybackListener {
            override fun onMetadata(metadata: TimedMetadata) { heard = metadata }
        })
        assertSame(metadata, heard)
        // Kind 1 casts its argument, so a plain object fails with ClassCastException.
        assertThrows(ClassCastException::class.java) { DispatchingCallback(metadata, 1).invoke(Any()) }
    }

    @Test
    fun taskOutcomesAreReplied() {
        val replies = ArrayList<Any?>()
        // Kind 7 replies [null] whatever the task's value; kind 8 replies with the value, or on
        // failure with the exception's simple name and toString first.
        DispatchingCallback(ValueReply { replies += it }, 7).onComplete(Tasks.forResult<Any?>("ignored"))
        DispatchingCallback(ValueReply { replies += it }, 8).onComplete(Tasks.forResult<Any?>("value"))
        DispatchingCallback(ValueReply { replies += it }, 8).onComplete(Tasks.forException<Any?>(IOException("lost")))
        assertEquals(listOf(listOf(null), listOf("value")), replies.take(2))
        assertEquals(listOf("IOException", "java.io.IOException: lost"), (replies[2] as List<*>).take(2))

        val handled = ArrayList<Any?>()
        // Each tag here passes the success value straight to the function.
        for (tag in listOf(10, 18, 19, 20, 0)) DispatchingCallback({ value: Any? -> handled += value }, tag).onSuccess(tag)
        assertEquals(listOf(10, 18, 19, 20, 0), handled)

        var outcome: Result<Any?>? = null
        // The failure arrives as a Result wrapping an AuthorizationError that keeps the message.
        DispatchingCallback({ result: Result<Any?> -> outcome = result }, 0).onFailure(IllegalStateException("denied"))
        assertEquals("denied", (outcome!!.exceptionOrNull() as AuthorizationError).message)

        val progress = LoadBundleTaskProgress()
        var event: Any? = null
        // Progress goes to the event sink as the same object.
        DispatchingCallback(EventChannel.EventSink { event = it }, 0).onProgress(progress)
        assertSame(progress, event)
    }

    @Test
    fun snapshotIsRepliedAsPngOrAsFailure() {
        val outcomes = ArrayList<Result<Any?>>()
        val callback = { result: Result<Any?> -> outcomes += result; Unit }
        // A null bitmap fails with code Snapshot failure.
        DispatchingCallback(callback, 0).onSnapshotReady(null)
        val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        // A bitmap is compressed to PNG bytes, which begin 0x89 'P', and then recycled.
        DispatchingCallback(callback, 0).onSnapshotReady(bitmap)
        assertEquals("Snapshot failure", (outcomes[0].exceptionOrNull() as PigeonError).code)
        assertTrue(bitmap.isRecycled)
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte()), (outcomes[1].getOrNull() as ByteArray).copyOf(2))
    }
}
