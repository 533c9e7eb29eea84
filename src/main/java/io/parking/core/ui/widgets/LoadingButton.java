/*
 * Wraps a MaterialButton and a centred ProgressBar in a FrameLayout. The label comes from the
 * android:text attribute in XML, and setLoading swaps the visible label for the spinner without
 * resizing the button.
 */
package io.parking.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.material.button.MaterialButton;

/** A button with a loading state. Java, so Kotlin callers can use getButton() and .button. */
public class LoadingButton extends FrameLayout {
  private final Button button;
  private final ProgressBar progress;

  public LoadingButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Reads only android:text from the XML attributes, so the inner button can take the text given
    // to this layout.
    TypedArray text = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
    button = new MaterialButton(context);
    // getText is null when the attribute is absent, which leaves the button blank.
    button.setText(text.getText(0));
    // TypedArray must be recycled once read.
    text.recycle();
    progress = new ProgressBar(context);
    progress.setVisibility(GONE);
    addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    // The progress wheel is added after the button, so it is drawn on top of it, centred.
    addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
  }

  public Button getButton() {
    return button;
  }

  /** While loading, the button is disabled and a progress wheel replaces its text. */
  public void setLoading(boolean loading) {
    // setLoading(false) enables the button even after setEnabled(false), so the last of the two
    // calls wins.
    button.setEnabled(!loading);
    // A text scale of 0 makes the label invisible while keeping the button's measured size, so the
    // layout does not jump.
    button.setTextScaleX(loading ? 0f : 1f);
    progress.setVisibility(loading ? View.VISIBLE : GONE);
  }

  public void setButtonText(CharSequence text) {
    button.setText(text);
  }

  /** Enables or disables the button itself. */
  @Override
  public void setEnabled(boolean enabled) {
    // The FrameLayout's own enabled flag does not reach its children, so the button is set
    // directly.
    super.setEnabled(enabled);
    button.setEnabled(enabled);
  }
}
