/*
 * A ShortcutPicker subclass adding no behaviour, for use in layouts.
 */
package io.parking.core.ui.widgets.picker.shortcut

import android.content.Context
import android.util.AttributeSet

class V3ShortcutPicker(context: Context, attrs: AttributeSet?) : ShortcutPicker(context, attrs)
