package app.util

/** A state a `when` has no branch for: nothing to do. */
fun onUnhandledState() = Unit
