package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import viewbinding.BindingHolder;

public final class SummaryLayoutBinding implements BindingHolder {
  private final LinearLayout root;

  private SummaryLayoutBinding(LinearLayout root) {
    this.root = root;
  }

  public static SummaryLayoutBinding bind(View rootView) {
    return new SummaryLayoutBinding((LinearLayout) rootView);
  }

  public LinearLayout getRoot() {
    return root;
  }
}
