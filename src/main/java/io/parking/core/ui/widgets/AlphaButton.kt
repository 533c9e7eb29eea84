/*
 * An AppCompatButton subclass adding no behaviour, built from XML attributes.
 */
package io.parking.core.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class AlphaButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
