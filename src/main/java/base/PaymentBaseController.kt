/*
 * Base Conductor controller that wires injection, a view-bound Lifecycle, analytics and snackbars
 * for subclasses. Injection runs when a context becomes available; the final onCreateView then
 * calls the subclass's two-argument onCreateView, records createdView and calls onViewCreated. A
 * lifecycle listener added in init turns Conductor's view events into LifecycleRegistry events and
 * logs a screen view on each attach. The message and error helpers show a snackbar only while view
 * is set, and close pops the controller or finishes the activity.
 */
package base

import analytics.Analytics
import app.session.ui.hideKeyboard
import app.snackbar.SnackbarMessage
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.bluelinelabs.conductor.Controller
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.snackbar.Snackbar
import di.Injector
import io.parking.core.R
import io.reactivex.disposables.CompositeDisposable
import messages.UiMessage

/**
 * Base of the app's Conductor controllers, hosted by ControllerActivity. A LifecycleOwner that
 * follows its view: created with it, resumed while attached, stopped when detached, destroyed with
 * it (a view created again gets a new lifecycle), so observers added with a view go with it.
 */
abstract class PaymentBaseController(args: Bundle? = null) : Controller(args), LifecycleOwner {
    /**
     * A var because a destroyed registry cannot move back to created; a new one replaces it for
     * each new view.
     */
    private var lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Needs an attached activity on first use; the first use is normally the screen-view log on
     * attach.
     */
    val analytics by lazy { Analytics(activity!!) }

    /** Cleared when the controller is destroyed. */
    val disposables = CompositeDisposable()

    var toolbar: MaterialToolbar? = null
        private set

    open val screenName: String get() = javaClass.simpleName

    init {
        addLifecycleListener(object : LifecycleListener() {
            override fun preCreateView(controller: Controller) {
                // Only a registry that has already been destroyed is replaced, so the first view
                // keeps the one made at construction.
                if (lifecycleRegistry.currentState == Lifecycle.State.DESTROYED) lifecycleRegistry = LifecycleRegistry(this@PaymentBaseController)
            }

            override fun postCreateView(controller: Controller, view: View) =
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)

            override fun postAttach(controller: Controller, view: View) {
                // From CREATED this passes through ON_START to RESUMED.
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
                analytics.logEvent("screen_view", bundleOf("screen_name" to screenName))
            }

            override fun preDetach(controller: Controller, view: View) =
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)

            override fun preDestroyView(controller: Controller, view: View) =
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)

            // Subscriptions live until the controller is destroyed, across any views created and
            // destroyed in between.
            override fun preDestroy(controller: Controller) = disposables.clear()
        })
    }

    /**
     * Returns the registry of the current view, so fetch it each time instead of keeping it across
     * views.
     */
    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // Runs before onCreateView, so @Inject fields are ready in onViewCreated.
        injectDependencies()
    }

    /** Fills the @Inject fields; runs before the view is created. */
    open fun injectDependencies() = Injector.inject(this)

    /** The view from its creation on: Conductor sets [view] only once onCreateView has returned. */
    var createdView: View? = null
        private set

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        onCreateView(inflater, container).also { createdView = it; onViewCreated(it) }

    abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View

    open fun onViewCreated(view: View) {}

    /** Each time the controller is attached, its view created. */
    open fun onAttach() {}

    override fun onAttach(view: View) {
        super.onAttach(view)
        onAttach()
    }

    open fun setupToolbar(toolbar: MaterialToolbar) {
        this.toolbar = toolbar
    }

    /** [showBack] adds an up arrow that goes back. */
    fun setupToolbar(toolbar: MaterialToolbar, showBack: Boolean) {
        setupToolbar(toolbar)
        if (showBack) {
            toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        }
    }

    /**
     * Needs the controller attached to a context, as resources is null otherwise.
     */
    fun getString(resId: Int, vararg formatArgs: Any): String = resources!!.getString(resId, *formatArgs)

    fun showMessage(message: Int) {
        // Uses view, which is still null inside onViewCreated, so messages shown there are
        // dropped.
        view?.let { Snackbar.make(it, message, Snackbar.LENGTH_LONG).show() }
    }

    fun showMessage(message: UiMessage) {
        view?.let { Snackbar.make(it, message.text, Snackbar.LENGTH_LONG).show() }
    }

    open fun showError(message: Int) {
        view?.let {
            Snackbar.make(it, message, Snackbar.LENGTH_LONG)
                .setBackgroundTint(ContextCompat.getColor(it.context, R.color.snackbar_error)).show()
        }
    }

    fun showGenericError() = showError(R.string.parking_error_general)

    /** Hides the soft keyboard of whichever view has the focus. */
    fun hideKeyboard() {
        // Does nothing when no view has focus or the controller has no activity.
        activity?.let { it.currentFocus?.hideKeyboard(it) }
    }

    fun showError(message: UiMessage) {
        view?.let {
            Snackbar.make(it, message.text, Snackbar.LENGTH_LONG)
                .setBackgroundTint(ContextCompat.getColor(it.context, R.color.snackbar_error)).show()
        }
    }

    fun showMessage(message: Int, vararg formatArgs: Any) {
        view?.let { Snackbar.make(it, getString(message, *formatArgs), Snackbar.LENGTH_LONG).show() }
    }

    fun showSnackbar(message: SnackbarMessage) {
        view?.let {
            Snackbar.make(it, message.text, Snackbar.LENGTH_LONG).setBackgroundTint(
                ContextCompat.getColor(it.context, if (message.isError) R.color.snackbar_error else R.color.snackbar_success)
            ).show()
        }
    }

    /** Leaves the screen: pops it, or finishes the activity when it is the only one. */
    fun close() {
        // A backstack of one means this is the only screen: it finishes the activity rather than
        // emptying the router.
        if (router.backstackSize > 1) router.popController(this) else activity?.finish()
    }
}
