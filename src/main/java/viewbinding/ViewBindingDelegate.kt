/*
 * Lazily binds a controller's current view and caches the result per view instance.
 */
package viewbinding

import android.view.View
import base.PaymentBaseController
import kotlin.properties.ReadOnlyProperty

/** The binding of the controller's view, made by [bind] on first use and again for each new view. */
fun <T> PaymentBaseController.viewBinding(bind: (View) -> T) = object : ReadOnlyProperty<PaymentBaseController, T> {
    private var bound: Pair<View, T>? = null

    override fun getValue(thisRef: PaymentBaseController, property: kotlin.reflect.KProperty<*>): T {
        val view = thisRef.createdView!!
        // The cache is reused only while the same view object is current; a recreated view gets a
        // fresh binding.
        return bound?.takeIf { it.first === view }?.second ?: bind(view).also { bound = view to it }
    }
}
