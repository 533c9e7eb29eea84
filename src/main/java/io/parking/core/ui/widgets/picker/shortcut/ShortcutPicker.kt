package io.parking.core.ui.widgets.picker.shortcut

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class ShortcutPicker(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
