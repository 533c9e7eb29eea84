/*
 * Switches an app bar's elevation between 4 dp and none.
 */
package extensions

import com.google.android.material.appbar.AppBarLayout

/** Shows or hides the app bar's shadow. */
fun AppBarLayout.showShadow(show: Boolean) {
    // Density converts dp to pixels, so at density 2.0 the 4 dp become 8 px.
    elevation = if (show) resources.displayMetrics.density * 4 else 0f
}
