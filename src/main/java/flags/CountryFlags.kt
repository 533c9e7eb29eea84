package flags

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/** Country flags: the flag emoji of a region, drawn as text. */
object CountryFlags {
    fun flagFor(context: Context, iso: String?): Drawable? = iso?.takeIf { it.length == 2 }?.let {
        FlagDrawable(emoji(it), 24 * context.resources.displayMetrics.density)
    }

    /** The two regional indicator letters of [iso], which show as its flag. */
    fun emoji(iso: String) = iso.uppercase().map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")

    private class FlagDrawable(private val text: String, size: Float) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = size; textAlign = Paint.Align.CENTER }

        override fun draw(canvas: Canvas) =
            canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint)

        override fun getIntrinsicWidth() = paint.textSize.toInt()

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
