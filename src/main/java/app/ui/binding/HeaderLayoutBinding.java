/*
 * Holds a header layout's root LinearLayout and binds no children; bind only casts rootView and
 * throws ClassCastException if it is another type.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import viewbinding.BindingHolder;

public final class HeaderLayoutBinding implements BindingHolder {
  private final LinearLayout root;

  private HeaderLayoutBinding(LinearLayout root) {
    this.root = root;
  }

  public static HeaderLayoutBinding bind(View rootView) {
    return new HeaderLayoutBinding((LinearLayout) rootView);
  }

  public LinearLayout getRoot() {
    return root;
  }
}
