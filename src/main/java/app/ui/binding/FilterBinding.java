/*
 * Holds a filter layout's root LinearLayout and binds no children; bind only casts rootView and
 * throws ClassCastException if it is another type.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import viewbinding.BindingHolder;

public final class FilterBinding implements BindingHolder {
  private final LinearLayout root;

  private FilterBinding(LinearLayout root) {
    this.root = root;
  }

  public static FilterBinding bind(View rootView) {
    return new FilterBinding((LinearLayout) rootView);
  }

  public LinearLayout getRoot() {
    return root;
  }
}
