/*
 * A plain FrameLayout, not a PaymentSelector, so it has no payment item methods.
 */
package io.parking.core.ui.widgets.payment

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class PaymentSelectorOpenSession(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
