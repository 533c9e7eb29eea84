/*
 * A page change callback that sets a flag when dragging starts and clears it when scrolling comes
 * to rest; it is open so subclasses can add their own handling.
 */
package paging

import androidx.viewpager2.widget.ViewPager2

/** Tells whether a page change comes from the user's swipe ([isUserSwiping]) or from code. */
open class SwipeTrackingPageChangeCallback : ViewPager2.OnPageChangeCallback() {
    var isUserSwiping = false
        private set

    override fun onPageScrollStateChanged(state: Int) {
        when (state) {
            ViewPager2.SCROLL_STATE_DRAGGING -> isUserSwiping = true
            // SETTLING leaves the flag as it is, so a page settling after a drag still counts as a
            // swipe, while setCurrentItem scrolls, which never drag, keep it false.
            ViewPager2.SCROLL_STATE_IDLE -> isUserSwiping = false
        }
    }
}
