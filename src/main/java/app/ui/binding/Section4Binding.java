/*
 * Holds a section's root LinearLayout and binds no children; bind only casts rootView and throws
 * ClassCastException if it is another type.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import viewbinding.BindingHolder;

public final class Section4Binding implements BindingHolder {
  private final LinearLayout root;

  private Section4Binding(LinearLayout root) {
    this.root = root;
  }

  public static Section4Binding bind(View rootView) {
    return new Section4Binding((LinearLayout) rootView);
  }

  public LinearLayout getRoot() {
    return root;
  }
}
