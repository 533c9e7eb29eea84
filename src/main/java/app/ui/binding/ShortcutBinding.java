/*
 * Holds a shortcut's root LinearLayout and binds no children; bind only casts rootView and throws
 * ClassCastException if it is another type.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import viewbinding.BindingHolder;

public final class ShortcutBinding implements BindingHolder {
  private final LinearLayout root;

  private ShortcutBinding(LinearLayout root) {
    this.root = root;
  }

  public static ShortcutBinding bind(View rootView) {
    return new ShortcutBinding((LinearLayout) rootView);
  }

  public LinearLayout getRoot() {
    return root;
  }
}
