/*
 * Opens a document screen. DocumentArgs holds either HTML text or an asset file name, and
 * DocumentRouter pushes a WebViewController built from them onto the Conductor router with its
 * transitions.
 */
package app.document

import app.webview.WebViewController
import app.webview.withTransitions
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction

/** A document to show: its HTML [content], or [fileName], a page in the app's assets. */
class DocumentArgs private constructor(val content: String?, val fileName: String?) {
    companion object {
        fun create(content: String? = null, fileName: String? = null) = DocumentArgs(content, fileName)
    }
}

object DocumentRouter {
    fun open(router: Router, args: DocumentArgs) = router.pushController(RouterTransaction.with(WebViewController.newInstance(args)).withTransitions())
}
