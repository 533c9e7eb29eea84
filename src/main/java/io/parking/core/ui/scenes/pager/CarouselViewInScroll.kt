/*
 * A RecyclerView subclass with no behaviour of its own, using XML constructor arguments.
 */
package io.parking.core.ui.scenes.pager

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class CarouselViewInScroll(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs)
