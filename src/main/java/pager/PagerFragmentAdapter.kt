/*
 * A ViewPager2 adapter that returns the fragment instances it was given, by position. A null entry
 * in the list throws when its page is created.
 */
package pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import base.BaseFragment

/** The pager's pages: the given fragments, in order. */
class PagerFragmentAdapter(activity: FragmentActivity, private val fragments: List<BaseFragment?>) : FragmentStateAdapter(activity) {
    override fun getItemCount() = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]!!
}
