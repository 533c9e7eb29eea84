package io.parking.core.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A button with a loading state. Java, so Kotlin callers can use getButton() and .button. */
public class LoadingButton extends FrameLayout {
  public LoadingButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
