package io.parking.core.ui.widgets.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import payment.PaymentLabelFormat;
import payment.PaymentMethod;

/** The payment method chosen, by its label. Java, so Kotlin callers can use getPaymentItem() and .paymentItem. */
public class PaymentSelector extends LinearLayout {
  private final TextView label;
  private PaymentMethod paymentItem;

  public PaymentSelector(Context context, AttributeSet attrs) {
    super(context, attrs);
    label = new TextView(context);
    addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
  }

  public PaymentMethod getPaymentItem() {
    return paymentItem;
  }

  public void setPaymentItem(PaymentMethod item) {
    paymentItem = item;
    label.setText(item == null ? null : item.getLabel(PaymentLabelFormat.LONG, getContext()));
  }
}
