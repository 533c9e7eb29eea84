package extensions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

infix fun CompositeDisposable.addDisposable(disposable: Disposable?) {
    // A null disposable is ignored.
    disposable?.let { add(it) }
}
