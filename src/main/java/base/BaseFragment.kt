/*
 * Base fragment that injects dependencies on attach, logs a screen view on each resume, holds a
 * CompositeDisposable cleared on destroy, and offers toolbar setup and snackbars. setupToolbar
 * stores the toolbar and calls onCreateOptionsMenu, the hook subclasses override to add their
 * menu; the two- and four-argument forms build on it.
 */
package base

import analytics.Analytics
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.snackbar.Snackbar
import di.Injector
import io.parking.core.R
import io.reactivex.disposables.CompositeDisposable

/** Base of the app's fragments: injection, analytics, rx disposables, toolbar and snackbars. */
open class BaseFragment : Fragment() {
    val analytics by lazy { Analytics(requireContext()) }

    /** Cleared when the fragment is destroyed. */
    val disposables = CompositeDisposable()

    var toolbar: MaterialToolbar? = null
        private set

    override fun onAttach(context: Context) {
        // Fields are filled before super.onAttach, so they are ready in onCreate and later.
        Injector.inject(this)
        super.onAttach(context)
    }

    override fun onResume() {
        super.onResume()
        // Logged on each resume, so returning to the screen counts again; the name defaults to the
        // class's simple name.
        analytics.logEvent("screen_view", bundleOf("screen_name" to getScreenName()))
    }

    override fun onDestroy() {
        // Subscriptions added to disposables last past onDestroyView, until the fragment itself is
        // destroyed.
        disposables.clear()
        super.onDestroy()
    }

    open fun getScreenName(): String = javaClass.simpleName

    open fun setupToolbar(toolbar: MaterialToolbar) {
        this.toolbar = toolbar
        onCreateOptionsMenu(toolbar)
    }

    /** [showBack] adds an up arrow that goes back. */
    fun setupToolbar(toolbar: MaterialToolbar, showBack: Boolean) {
        setupToolbar(toolbar)
        if (showBack) {
            toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        }
    }

    fun setupToolbarTitle(toolbar: MaterialToolbar, showBack: Boolean, title: String, showTitle: Boolean) {
        setupToolbar(toolbar, showBack)
        // With showTitle false the title is cleared to null, whatever title is passed.
        toolbar.title = if (showTitle) title else null
    }

    /** Called by setupToolbar: the place to add the screen's menu to its toolbar. */
    open fun onCreateOptionsMenu(toolbar: MaterialToolbar) {}

    /** Before a details sheet opens: the keyboard goes away and the focused field lets go. */
    fun prepareForDetails() {
        // Without a view there is nothing focused to clear.
        val view = view ?: return
        view.findFocus()?.clearFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showGenericError() = showSnackbar(R.string.generic_error)

    fun showSnackbar(message: Int) {
        // Without a view, no snackbar is shown and nothing fails.
        view?.let { Snackbar.make(it, message, Snackbar.LENGTH_LONG).show() }
    }

    fun showSuccessSnackbar(message: Int) {
        view?.let {
            Snackbar.make(it, message, Snackbar.LENGTH_LONG)
                .setBackgroundTint(ContextCompat.getColor(it.context, R.color.snackbar_success)).show()
        }
    }
}
