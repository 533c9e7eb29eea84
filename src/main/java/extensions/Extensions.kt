package extensions

import android.content.res.Resources
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

infix fun CompositeDisposable.addDisposable(disposable: Disposable?) {
    // A null disposable is ignored.
    disposable?.let { add(it) }
}

fun Resources.getColorCompat(@ColorRes colorRes: Int): Int = ResourcesCompat.getColor(this, colorRes, null)
