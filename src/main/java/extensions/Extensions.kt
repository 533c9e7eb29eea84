package extensions

import android.content.res.Resources
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

infix fun CompositeDisposable.addDisposable(disposable: Disposable?) {
    // A null disposable is ignored.
    disposable?.let { add(it) }
}

fun Resources.getColorCompat(@ColorRes colorRes: Int): Int = ResourcesCompat.getColor(this, colorRes, null)

/** Takes the view out of focus: it can no longer take it, by key or by touch. */
fun View.disableFocus() {
    isFocusable = false
    isFocusableInTouchMode = false
}
