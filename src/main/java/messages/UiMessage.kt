/*
 * A holder for text that cannot change; the private constructor makes fromText the only way to
 * create one.
 */
package messages

/** A message shown to the user, built from its text. */
class UiMessage private constructor(val text: String) {
    companion object {
        fun fromText(text: String) = UiMessage(text)
    }
}
