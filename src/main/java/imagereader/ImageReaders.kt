/*
 * Short names for Android's ImageReader and its image-available listener.
 */
package imagereader

typealias ImageQueue = android.media.ImageReader

typealias ImageAvailableListener = android.media.ImageReader.OnImageAvailableListener
