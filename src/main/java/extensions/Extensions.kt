package extensions

import android.view.View
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

infix fun CompositeDisposable.addDisposable(disposable: Disposable?) {
    // A null disposable is ignored.
    disposable?.let { add(it) }
}

/** Takes the view out of focus: it can no longer take it, by key or by touch. */
fun View.disableFocus() {
    isFocusable = false
    isFocusableInTouchMode = false
}
