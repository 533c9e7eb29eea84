package io.parking.core.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class EmptyViewRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs)
