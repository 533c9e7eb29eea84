/*
 * Holds a section's root LinearLayout and binds no children; bind only casts rootView and throws
 * ClassCastException if it is another type.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import viewbinding.BindingHolder;

public final class Section5Binding implements BindingHolder {
  private final LinearLayout root;

  private Section5Binding(LinearLayout root) {
    this.root = root;
  }

  public static Section5Binding bind(View rootView) {
    return new Section5Binding((LinearLayout) rootView);
  }

  public LinearLayout getRoot() {
    return root;
  }
}
