/*
 * Thin wrappers around android.util.Log. Every method but the last writes under the fixed tag
 * "parking"; the last takes its own tag and formats its message first.
 */
package logging

import android.util.Log

/** The app's log. */
object Logger {
    /** [throwable] with what was known when it happened ([context], from logContext). */
    fun e(throwable: Throwable, context: String) = Log.e("parking", context, throwable)

    fun error(message: String) = Log.e("parking", message)

    fun debug(message: String) = Log.d("parking", message)

    fun d(throwable: Throwable) = Log.d("parking", throwable.message, throwable)

    /**
     * format is applied to args with String.format before logging, so placeholders that do not
     * match args throw here, not inside Log.
     */
    fun e(throwable: Throwable, tag: String, format: String, vararg args: Any?) = Log.e(tag, format.format(*args), throwable)
}
