/*
 * Holds an included item's root LinearLayout and binds no children; bind only casts rootView and
 * throws ClassCastException if it is another type.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import viewbinding.BindingHolder;

public final class IncludedItemBinding implements BindingHolder {
  private final LinearLayout root;

  private IncludedItemBinding(LinearLayout root) {
    this.root = root;
  }

  public static IncludedItemBinding bind(View rootView) {
    return new IncludedItemBinding((LinearLayout) rootView);
  }

  public LinearLayout getRoot() {
    return root;
  }
}
