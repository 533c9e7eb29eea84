/*
 * Shows a sign-in code as spaced characters over six placeholders and publishes each code set
 * through setCode. setError only recolours the text.
 */
package io.parking.core.ui.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The digits of a sign-in code typed so far, over six placeholders; red while in error. */
class CodeView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private val changes = PublishSubject.create<String>()
    /**
     * Read after the superclass has applied the XML attributes, so setError(false) restores the
     * colour from the layout.
     */
    private val normalColor = currentTextColor

    init {
        // Shows the six placeholders without emitting, so subscribers see only codes set later.
        show("")
    }

    fun setCode(code: String) {
        show(code)
        // PublishSubject has no replay: a subscriber added after a change does not get that code.
        changes.onNext(code)
    }

    fun clearCode() = setCode("")

    fun setError(error: Boolean) = setTextColor(if (error) Color.RED else normalColor)

    /** Each code shown, from the next change on. */
    fun codeChanges(): Observable<String> = changes

    private fun show(code: String) {
        // For example, "12" shows as "1 2 – – – –"; padEnd never truncates, so a code longer than
        // six characters is shown in full.
        text = code.padEnd(6, '–').toList().joinToString(" ")
    }
}
