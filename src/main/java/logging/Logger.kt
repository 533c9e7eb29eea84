package logging

import android.util.Log

/** The app's log. */
object Logger {
    /** [throwable] with what was known when it happened ([context], from logContext). */
    fun e(throwable: Throwable, context: String) = Log.e("parking", context, throwable)

    fun error(message: String) = Log.e("parking", message)
}
