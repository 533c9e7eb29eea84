package message

/** A message to show the user. */
class UiMessage(val text: String) {
    companion object {
        fun fromText(text: String) = UiMessage(text)
    }
}
