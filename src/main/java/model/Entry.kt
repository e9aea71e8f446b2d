/*
 * Holds one key-value pair for pigeon lists; either side may be null.
 */
package model

class Entry(val key: Any?, val value: Any?)
