package parking.zone.state

import io.parking.core.R

/** The back end could not do what was asked: the user is told so. */
fun SessionFragment.handleServerError() = showMessage(R.string.server_error)
