/*
 * Holds a prerequisite's identifier and an optional, possibly null name.
 */
package app.util

class Prerequisite(
    val name: String?,
    val prerequisiteId: String
)
