/*
 * Holds a footer panel's root LinearLayout and binds no children; bind only casts rootView and
 * throws ClassCastException if it is another type.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import viewbinding.BindingHolder;

public final class FooterPanelBinding implements BindingHolder {
  private final LinearLayout root;

  private FooterPanelBinding(LinearLayout root) {
    this.root = root;
  }

  public static FooterPanelBinding bind(View rootView) {
    return new FooterPanelBinding((LinearLayout) rootView);
  }

  public LinearLayout getRoot() {
    return root;
  }
}
