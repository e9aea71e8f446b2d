/*
 * Builds the lists that pigeon replies with. It also models a camera's surface request, whose
 * provided surface goes back through the provider's executor once the request is closed.
 */
package core

import android.util.Log
import android.util.Size
import android.view.Surface
import java.util.concurrent.Executor
import java.util.function.Consumer

/**
 * The lists pigeon replies with: [value] on success; code, message and details on an error.
 */
object ReplyLists {
    @JvmStatic
    fun wrap(value: Any?): List<Any?> = listOf(value)

    /**
     * A PigeonError keeps its own code, message and details. Any other error becomes its class
     * name, its toString and a cause-and-stack-trace string, so IOException("x") gives IOException
     * and java.io.IOException: x.
     */
    @JvmStatic
    fun wrapError(error: Throwable): List<Any?> =
        if (error is app.webview.PigeonError) listOf(error.code, error.errorMessage, error.details)
        else listOf(error.javaClass.simpleName, error.toString(), "Cause: ${error.cause}, Stacktrace: ${Log.getStackTraceString(error)}")
}

class NumericValue(private val number: Number) {
    fun value(): Number = number
}

fun interface SurfaceSource {
    fun onSurfaceRequested(request: SurfaceRequestHandle)
}

/**
 * A camera's request for a surface of [resolution], which the camera draws into once provided. When
 * the camera is done with it, [close] hands the surface to the releaser on the releaser's executor.
 */
class SurfaceRequestHandle(val resolution: Size) {
    var surface: Surface? = null
        private set
    private var release: Runnable? = null

    fun provideSurface(surface: Surface, executor: Executor, releaser: Consumer<Any?>) {
        this.surface = surface
        release = Runnable { executor.execute { releaser.accept(surface) } }
    }

    /**
     * release is cleared after it runs, so a second close hands nothing to the releaser. Calling
     * provideSurface again replaces any release still pending.
     */
    fun close() {
        release?.run()
        release = null
    }
}
