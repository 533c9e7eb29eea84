/*
 * Wraps a value with a handled flag that the first consuming read sets.
 */
package io.parking.core.data

/** A value to act on once: [getContentIfNotHandled] gives it the first time only, [peekContent] always. */
class Event<out T>(private val content: T) {
    private var handled = false

    /**
     * When the content is null, both calls return null, so handled and unhandled look the same.
     */
    fun getContentIfNotHandled(): T? = if (handled) null else content.also { handled = true }

    fun peekContent(): T = content
}
