/*
 * A notice model. create builds a text notice whose tag is the text itself, so two notices with
 * equal text share a tag.
 */
package notifications

/** A notice to show, drawn from [layoutRes] or as [text]; [tag] names it to dismiss it. */
class NotificationModel(val layoutRes: Int = 0, val tag: String, val text: String? = null) {
    companion object {
        fun create(text: String) = NotificationModel(tag = text, text = text)
    }
}
