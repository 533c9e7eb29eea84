/*
 * Wraps a view that must be a LinearLayout as its root. bind casts without checking, so any other
 * view fails with a ClassCastException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import viewbinding.BindingHolder;

public final class ActionPanelBinding implements BindingHolder {
  private final LinearLayout root;

  private ActionPanelBinding(LinearLayout root) {
    this.root = root;
  }

  public static ActionPanelBinding bind(View rootView) {
    return new ActionPanelBinding((LinearLayout) rootView);
  }

  public LinearLayout getRoot() {
    return root;
  }
}
