/*
 * Picks the theme accent colour resource by parking type and resolves it against the context's
 * theme.
 */
package util

import android.content.Context
import androidx.core.content.ContextCompat
import io.parking.core.R

object ThemeColors {
    /** The accent of business parking, or of public parking. */
    fun accentColor(context: Context, isCommercial: Boolean) =
        ContextCompat.getColor(context, if (isCommercial) R.color.accent_commercial else R.color.accent_public)
}
