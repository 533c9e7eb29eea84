/*
 * Small text and drawable helpers: checking a string against Android's email pattern, making part
 * of a text a clickable span, and drawing a country's flag emoji from its two-letter code as a
 * drawable sized from the text.
 */
package app.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.util.Patterns
import android.view.View

/**
 * The whole string must match, not just a part of it.
 */
fun String.isValidEmail() = Patterns.EMAIL_ADDRESS.matcher(this).matches()

/** [text] with its first [linkText] made a link that runs [onClick]. */
fun linkify(text: String, linkText: String, onClick: () -> Unit): CharSequence {
    val start = text.indexOf(linkText)
    // indexOf finds an empty linkText at 0, so it is ruled out here to avoid a zero-length span; a
    // linkText not in the text leaves it plain. Example: "Read terms" with "terms" links
    // characters 5 to 10.
    if (start < 0 || linkText.isEmpty()) return text
    return SpannableString(text).apply {
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()
        }, start, start + linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

object IsoImageUtils {
    /** The icon of country [iso]: its flag (the regional indicator letters of its code). */
    fun loadIcon(context: Context, iso: String): Drawable? = object : Drawable() {
        // Each letter is shifted into the regional indicator range: 'A' becomes U+1F1E6, 'B'
        // U+1F1E7, and so on; "us" becomes two indicators that emoji fonts draw as one flag.
        private val flag = iso.uppercase().map { Character.toChars(0x1F1E6 + (it - 'A')).concatToString() }.joinToString("")
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // 24 dp in pixels: at density 2.0 the text is 48 px.
            textSize = 24 * context.resources.displayMetrics.density
            textAlign = Paint.Align.CENTER
        }

        override fun draw(canvas: Canvas) =
            canvas.drawText(flag, bounds.exactCenterX(), bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint)

        // 1.4 times the text size: 48 px text gives 67 px wide and 48 px high.
        override fun getIntrinsicWidth() = (paint.textSize * 1.4f).toInt()

        override fun getIntrinsicHeight() = paint.textSize.toInt()

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
