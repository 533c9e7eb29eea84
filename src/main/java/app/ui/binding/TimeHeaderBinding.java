/*
 * Binds any root view, with no cast, and looks up its time text and its label once. Either field
 * is null when the layout lacks that id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import viewbinding.BindingHolder;

/** Binding of an active session's time header: the time it ends and its label. */
public final class TimeHeaderBinding implements BindingHolder {
  private final View root;
  public final TextView timeText;
  public final TextView timeLabel;

  private TimeHeaderBinding(View root) {
    this.root = root;
    timeText = root.findViewById(R.id.time_text);
    timeLabel = root.findViewById(R.id.time_label);
  }

  /**
   * Accepts a View of any type, since the root is stored as a plain View.
   */
  public static TimeHeaderBinding bind(View rootView) {
    return new TimeHeaderBinding(rootView);
  }

  public View getRoot() {
    return root;
  }
}
