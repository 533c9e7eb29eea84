/*
 * Holds a section's root LinearLayout and binds no children; bind only casts rootView and throws
 * ClassCastException if it is another type.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import viewbinding.BindingHolder;

public final class SectionBinding implements BindingHolder {
  private final LinearLayout root;

  private SectionBinding(LinearLayout root) {
    this.root = root;
  }

  public static SectionBinding bind(View rootView) {
    return new SectionBinding((LinearLayout) rootView);
  }

  public LinearLayout getRoot() {
    return root;
  }
}
