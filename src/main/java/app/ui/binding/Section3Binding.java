/*
 * Holds a section's root LinearLayout and binds no children; bind only casts rootView and throws
 * ClassCastException if it is another type.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import viewbinding.BindingHolder;

public final class Section3Binding implements BindingHolder {
  private final LinearLayout root;

  private Section3Binding(LinearLayout root) {
    this.root = root;
  }

  public static Section3Binding bind(View rootView) {
    return new Section3Binding((LinearLayout) rootView);
  }

  public LinearLayout getRoot() {
    return root;
  }
}
