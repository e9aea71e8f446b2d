/*
 * Lets stream code name java.io.OutputStream as ByteSink instead.
 */
package iostreams

typealias ByteSink = java.io.OutputStream
