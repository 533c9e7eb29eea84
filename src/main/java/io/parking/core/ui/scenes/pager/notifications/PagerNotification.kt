/*
 * A single constant, SESSION_STARTED, so a when over this enum needs only one branch.
 */
package io.parking.core.ui.scenes.pager.notifications

/** Kind of a notification handed to the pager's pages through PagerNotificationHolder. */
enum class PagerNotification {
    SESSION_STARTED,
}
