/*
 * A Conductor controller that shows one message string taken from its argument bundle; newInstance
 * builds that bundle under the same key the view reads. It swaps in and out without animation and
 * closes itself on a tap or after three seconds.
 */
package messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import base.PaymentBaseController
import com.bluelinelabs.conductor.changehandler.SimpleSwapChangeHandler
import io.parking.core.R

/** An error bar over the screen below; a tap, or 3 s, closes it. */
class ErrorMessageController(args: Bundle) : PaymentBaseController(args) {
    init {
        // The false argument keeps the view below in place on push, so the bar overlays that
        // screen instead of replacing it.
        overridePushHandler(SimpleSwapChangeHandler(false))
        overridePopHandler(SimpleSwapChangeHandler(false))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.error_message, container, false).apply {
            findViewById<TextView>(R.id.error_message).text = args.getString(MESSAGE)
            setOnClickListener { close() }
            // The delayed close checks isAttached, so a bar already closed by a tap, or otherwise
            // detached, is not closed a second time.
            postDelayed({ if (isAttached) close() }, 3_000)
        }

    companion object {
        private const val MESSAGE = "MESSAGE"

        fun newInstance(message: String) = ErrorMessageController(Bundle().apply { putString(MESSAGE, message) })
    }
}
