/*
 * Inflates payment_selector into itself and shows the chosen PaymentMethod's icon and long label.
 * Without a method it shows the "select payment method" prompt.
 */
package io.parking.core.ui.widgets.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.parking.core.R;
import payment.PaymentLabelFormat;
import payment.PaymentMethod;

/** The chosen payment method (icon and label) under a title. Java, so Kotlin callers can use getPaymentItem() and .paymentItem. */
public class PaymentSelector extends LinearLayout {
  private final ImageView icon;
  private final TextView label;
  private PaymentMethod paymentItem;

  public PaymentSelector(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    // Attached to this layout, so the ids below are found among its own children.
    inflate(context, R.layout.payment_selector, this);
    icon = findViewById(R.id.payment_method_icon);
    label = findViewById(R.id.payment_method_label);
    // Starts with no method, so the prompt shows until a method is set.
    setPaymentItem(null);
  }

  public PaymentMethod getPaymentItem() {
    // Null until a method is set, and after setPaymentItem(null).
    return paymentItem;
  }

  public void setPaymentItem(PaymentMethod item) {
    paymentItem = item;
    // A null method clears the icon instead of keeping the previous one.
    icon.setImageDrawable(item == null ? null : item.getIcon(getContext()));
    label.setText(item == null ? getContext().getString(R.string.select_payment_method) : item.getLabel(PaymentLabelFormat.LONG, getContext()));
  }
}
