package message

/** A message for a snackbar: news of a success, or an error. */
class SnackbarMessage(val text: String, val isError: Boolean) {
    companion object {
        fun success(text: String) = SnackbarMessage(text, false)

        fun error(text: String) = SnackbarMessage(text, true)
    }
}
