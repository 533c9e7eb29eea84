/*
 * A PaymentSelector subclass adding no behaviour, for use in layouts.
 */
package io.parking.core.ui.widgets.payment

import android.content.Context
import android.util.AttributeSet

class PaymentSelectorAutoReload(context: Context, attrs: AttributeSet?) : PaymentSelector(context, attrs)
