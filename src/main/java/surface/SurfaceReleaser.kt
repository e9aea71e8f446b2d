/*
 * Frees a Surface and the SurfaceTexture it was made over as soon as any outcome arrives; the
 * value of that outcome is never read.
 */
package surface

import android.graphics.SurfaceTexture
import android.view.Surface
import java.util.function.Consumer

/**
 * Releases the surface and the texture behind it once it is handed the outcome of their use.
 */
class SurfaceReleaser(val kind: Int, val surface: Surface, val texture: SurfaceTexture) : Consumer<Any?> {
    override fun accept(result: Any?) {
        surface.release()
        texture.release()
    }
}
