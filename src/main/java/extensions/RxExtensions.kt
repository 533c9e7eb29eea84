package extensions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Keeps [disposable] until the group is cleared. */
infix fun CompositeDisposable.addDisposable(disposable: Disposable) = add(disposable)
