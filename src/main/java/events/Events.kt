/*
 * Holds an event payload and delivers events to listeners.
 */
package events

class EventHolder(val payload: Any)

/**
 * An event that a listener is told of.
 */
fun interface ListenerEvent<T> {
    fun invoke(listener: T)
}
