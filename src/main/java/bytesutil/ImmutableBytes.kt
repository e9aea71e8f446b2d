/*
 * Names Tink's immutable byte wrapper for use across the key classes.
 */
package bytesutil

typealias ImmutableBytes = com.google.crypto.tink.util.Bytes
