// Stands in for Visa's Sensory Branding SDK view (com.visa.SensoryBrandingView, not served): a plain view
// whose animation completes at once.
package com.visa

import android.content.Context
import android.util.AttributeSet
import android.view.View

class SensoryBrandingView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var backdropColor = 0

    /**
     * Ignored here; Visa's SDK turns the branding sound on or off.
     */
    fun setSoundEnabled(enabled: Boolean) = Unit

    /** Plays the branding; [completion] gets the error, or null. */
    fun animate(completion: (Throwable?) -> Unit) = completion(null)
}
