/*
 * Shows a document in a WebView under a toolbar with back. The args carry HTML content, a file
 * name in the app's assets, or both; content wins whenever it is present, so the file is loaded
 * only when content is null. withTransitions gives a transaction a horizontal slide both when
 * pushed and when popped.
 */
package app.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import app.document.DocumentArgs
import app.ui.binding.WebViewToolbarBinding
import base.PaymentBaseController
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import io.parking.core.R

/** Shows a document: its HTML, or a page the app carries in its assets. */
class WebViewController(args: Bundle) : PaymentBaseController(args) {
    override val screenName = "web_view"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View = inflater.inflate(R.layout.web_view_toolbar, container, false)

    override fun onViewCreated(view: View) {
        val binding = WebViewToolbarBinding.bind(view)
        setupToolbar(binding.toolbar, true)
        val content = args.getString(CONTENT)
        // With a null base URL, relative links in the HTML have nothing to resolve against.
        if (content != null) binding.webView.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", null, null)
        else binding.webView.loadUrl("file:///android_asset/" + args.getString(FILE_NAME))
    }

    companion object {
        private const val CONTENT = "content"
        private const val FILE_NAME = "fileName"

        fun newInstance(content: String) = WebViewController(bundleOf(CONTENT to content))

        /**
         * Both fields are stored; when document.content is non-null the file name is not used.
         */
        fun newInstance(document: DocumentArgs) = WebViewController(bundleOf(CONTENT to document.content, FILE_NAME to document.fileName))
    }
}

/** Slides the screen in and out. */
fun RouterTransaction.withTransitions(): RouterTransaction = pushChangeHandler(HorizontalChangeHandler()).popChangeHandler(HorizontalChangeHandler())
