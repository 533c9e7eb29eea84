/*
 * Binds a summary LinearLayout and the one child inside it that shows while loading.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import io.parking.core.R;
import viewbinding.BindingHolder;

public final class SummaryLayoutBinding implements BindingHolder {
  private final LinearLayout root;
  /** Shown while the screen loads. */
  public final View loadingView;

  private SummaryLayoutBinding(LinearLayout root) {
    this.root = root;
    // This is a plain findViewById with no null check, so loadingView is null when the layout has
    // no loading_view.
    this.loadingView = root.findViewById(R.id.loading_view);
  }

  public static SummaryLayoutBinding bind(View rootView) {
    return new SummaryLayoutBinding((LinearLayout) rootView);
  }

  public LinearLayout getRoot() {
    return root;
  }
}
