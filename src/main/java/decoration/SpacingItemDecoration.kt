/*
 * Gives every RecyclerView item a right-side gap of spacingPx pixels and leaves the other three
 * edges at zero.
 */
package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** [spacingPx] after each item of a horizontal list. */
class SpacingItemDecoration(private val spacingPx: Int) : RecyclerView.ItemDecoration() {
    /**
     * No position is checked, so the last item gets the gap too.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) = outRect.set(0, 0, spacingPx, 0)
}
