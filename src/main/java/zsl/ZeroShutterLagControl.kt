/*
 * Keeps the last three camera images in a ring that closes the oldest on overflow.
 */
package zsl

import android.media.Image

/**
 * Keeps the latest images, so that a capture can use one taken before it was asked for.
 */
class ZeroShutterLagControl {
    val imageBuffer = ImageRingBuffer(3)
}

/**
 * At most [capacity] images; the oldest is closed to make room for a new one.
 */
class ImageRingBuffer(private val capacity: Int) {
    val images = ArrayDeque<Image>()

    fun enqueue(image: Image) {
        // With three images held, a fourth closes the first, releasing its buffer, before it is
        // appended at the end.
        if (images.size == capacity) images.removeFirst().close()
        images.addLast(image)
    }
}
