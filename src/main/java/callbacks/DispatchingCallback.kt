/*
 * Routes callbacks from Play Services tasks, Firestore bundle loading, map snapshots, activity
 * results, image readers, caption parsing and player analytics to one stored target object. The
 * methods consume, attachCompleter, invoke, onComplete and onSuccess switch on the integer tag to
 * choose which type the target is cast to. The other five callbacks ignore the tag and always use
 * the same cast. Nothing changes after construction, so each instance serves one pairing of tag
 * and target, and a target of another type makes the cast throw ClassCastException.
 */
package callbacks

import activityresults.ActivityResultHandler
import analytics.PlaybackAnalyticsListener
import analytics.PlaybackEventTime
import analytics.PlaybackMetricsCollector
import android.app.Activity
import android.graphics.Bitmap
import androidx.activity.result.ActivityResult
import androidx.concurrent.futures.CallbackToFutureAdapter
import auth.AuthorizationError
import auth.AuthorizationErrorCode
import availability.AvailabilityObservable
import buffers.ParsableBuffer
import buffers.SeiMessageConsumer
import capture.PhotoCaptureSession
import captions.ClosedCaptionUtil
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.LoadBundleTaskProgress
import com.google.firebase.firestore.OnProgressListener
import completion.DispatchingCompletionHandler
import concurrency.DispatchingRunnable
import coroutines.AsyncResult
import coroutines.BackgroundJob
import credentials.PlayServicesResultHandler
import credentials.PlayServicesSuccessHandler
import credentials.PlayServicesTaskHandler
import events.ListenerEvent
import failures.ReplyFailures
import firestore.EmptyReply
import firestore.ValueReply
import functions.ValueConsumer
import functions.ValueHandler
import imagereader.ImageAvailableListener
import imagereader.ImageQueue
import io.flutter.plugin.common.EventChannel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import loading.LoadEventDetails
import logging.CameraLog
import maps.MapsPluginError
import mediasource.LoadedMediaInfo
import pigeon.ReplyCallback
import playback.PlayerError
import playback.PlayerListener
import playback.TimedMetadata
import replies.ReplyErrors
import results.BoxedResult
import sei.SeiMessageReader
import userdata.UserDataMessageReader
import zsl.ZeroShutterLagControl

/**
 * One callback object shared by many call sites: [tag] selects the behaviour and [target] is the
 * object that behaviour works on.
 */
class DispatchingCallback(
    val target: Any?,
    val tag: Int,
) : SeiMessageConsumer,
    OnCompleteListener<Any?>,
    OnSuccessListener<Any?>,
    OnProgressListener<LoadBundleTaskProgress>,
    ListenerEvent<Any?>,
    CallbackToFutureAdapter.Resolver<Any?>,
    ImageAvailableListener,
    ActivityResultHandler<ActivityResult>,
    GoogleMap.SnapshotReadyCallback,
    OnFailureListener {

    /**
     * Only the media load data is kept, with tag 4, so a later invoke copies its data type into
     * the collector's ioErrorType. The event time, load details, error and cancel flag are
     * dropped.
     */
    constructor(
        eventTime: PlaybackEventTime,
        loadEventInfo: LoadEventDetails,
        mediaLoadData: LoadedMediaInfo,
        error: IOException,
        wasCanceled: Boolean,
    ) : this(mediaLoadData, 4)

    /**
     * The event time is discarded, and the target and tag pass through unchanged.
     */
    constructor(eventTime: PlaybackEventTime, target: Any?, tag: Int) : this(target, tag)

    /**
     * Tag 5 matches no branch of invoke, so such an instance only casts the listener to
     * PlaybackAnalyticsListener. The time value is dropped.
     */
    constructor(eventTime: PlaybackEventTime, target: Any?, timeMs: Long) : this(target, 5)

    override fun onResult(result: ActivityResult) {
        val capture = target as PhotoCaptureSession
        val resultCode = result.resultCode
        // Result codes other than OK and CANCELED reach the early return, so neither capture
        // callback fires and the photo file is left in place.
        if (resultCode != Activity.RESULT_OK) {
            if (resultCode != Activity.RESULT_CANCELED) {
                return
            }
            // The capture was cancelled, so the prepared photo file is not needed.
            File(capture.photoFilePath).delete()
            capture.onCancelled.invoke()
            return
        }
        // On RESULT_OK the path itself is handed on, and the file's contents are not checked here.
        capture.onPhotoTaken.invoke(capture.photoFilePath)
    }

    override fun consume(presentationTimeUs: Long, buffer: ParsableBuffer) {
        // Tag 12 reads the target as a SeiMessageReader, and every other tag reads it as a
        // UserDataMessageReader. Either way the message is written to that reader's outputs.
        when (tag) {
            12 -> ClosedCaptionUtil.consumeSeiMessage(presentationTimeUs, buffer, (target as SeiMessageReader).outputs)
            else -> ClosedCaptionUtil.consumeUserData(presentationTimeUs, buffer, (target as UserDataMessageReader).outputs)
        }
    }

    override fun onImageAvailable(imageQueue: ImageQueue) {
        val control = target as ZeroShutterLagControl
        try {
            // Only the newest image is taken, and a null result means none is ready, so nothing is
            // queued.
            val image = imageQueue.acquireLatestImage()
            if (image != null) {
                control.imageBuffer.enqueue(image)
            }
        } catch (exception: IllegalStateException) {
            // The IllegalStateException is logged as a warning and swallowed, so the listener
            // stays registered for later images.
            CameraLog.w(
                "ZslControlImpl",
                "Failed to acquire latest image IllegalStateException = " + exception.message
            )
        }
    }

    /**
     * The returned string is only the future's debug label. The future itself completes later
     * through the completer.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? =
        when (tag) {
            15 -> {
                val observable = target as AvailabilityObservable
                // Tag 15 runs a DispatchingRunnable with tag 11 on the observable's executor, so
                // the completer is resolved on that executor.
                observable.executor.execute(DispatchingRunnable(11, observable, completer))
                "FetchData for CameraAvailability"
            }
            else -> {
                val deferred: BackgroundJob = target as AsyncResult
                // Any other tag registers a completion handler with tag 4 on the deferred, which
                // gets the completer and resolves it when the job finishes.
                deferred.invokeOnCompletion(DispatchingCompletionHandler(4, completer, deferred))
                "Deferred.asListenableFuture"
            }
        }

    override fun invoke(listener: Any?) {
        when (tag) {
            0 -> {
                val metadata = target as TimedMetadata
                (listener as PlayerListener).onMetadata(metadata)
            }
            2 -> {
                val error = target as PlayerError
                (listener as PlaybackMetricsCollector).pendingPlayerError = error
            }
            3 -> {
                val counters = target as DecoderFrameCounters
                val collector = listener as PlaybackMetricsCollector
                // The counts are added rather than assigned, so the totals build up across
                // successive decoder reports.
                collector.droppedFrames += counters.droppedBufferCount
                collector.playedFrames += counters.renderedOutputBufferCount
            }
            4 -> {
                val mediaLoadData = target as LoadedMediaInfo
                val collector = listener as PlaybackMetricsCollector
                collector.ioErrorType = mediaLoadData.dataType
            }
            // The listener has no work to do for these events.
            else -> listener as PlaybackAnalyticsListener
        }
    }

    override fun onComplete(task: Task<Any?>) {
        when (tag) {
            7 -> {
                val reply = target as EmptyReply
                // Tag 7 replies without a value, while any other tag forwards task.result. A
                // failed task passes on its exception, which can be null.
                if (task.isSuccessful) {
                    reply.success()
                } else {
                    reply.error(task.exception)
                }
            }
            else -> {
                val reply = target as ValueReply
                if (task.isSuccessful) {
                    reply.success(task.result)
                } else {
                    reply.error(task.exception)
                }
            }
        }
    }

    override fun onFailure(e: Exception) {
        // Every failure is wrapped as AUTHORIZE_FAILURE with the exception's message, whatever the
        // tag.
        ReplyErrors.replyWithError(
            target as ReplyCallback,
            AuthorizationError(AuthorizationErrorCode.AUTHORIZE_FAILURE, e.message, null)
        )
    }

    /**
     * Each progress snapshot is pushed to the event sink as it arrives.
     */
    override fun onProgress(progress: LoadBundleTaskProgress) {
        (target as EventChannel.EventSink).success(progress)
    }

    override fun onSnapshotReady(bitmap: Bitmap?) {
        val callback = target as ReplyCallback
        // A null bitmap means no snapshot was produced, so the reply gets a MapsPluginError and
        // nothing else runs.
        if (bitmap == null) {
            ReplyFailures.reportFailure(
                callback,
                MapsPluginError("Snapshot failure", "Unable to take snapshot", null)
            )
            return
        }
        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val bytes = stream.toByteArray()
        // Recycling comes after toByteArray, because the bitmap's pixels can't be used once it is
        // recycled.
        bitmap.recycle()
        callback.invoke(BoxedResult(bytes))
    }

    override fun onSuccess(result: Any?) {
        // Tags 10, 18, 19 and 20 each choose a handler type, and any other tag treats the target
        // as a ValueConsumer.
        when (tag) {
            10 -> (target as ValueHandler).invoke(result)
            18 -> (target as PlayServicesSuccessHandler).invoke(result)
            19 -> (target as PlayServicesResultHandler).invoke(result)
            20 -> (target as PlayServicesTaskHandler).invoke(result)
            else -> (target as ValueConsumer).invoke(result)
        }
    }
}
