/*
 * Holds a toolbar layout's root AppBarLayout and binds no children; bind only casts rootView and
 * throws ClassCastException if it is another type.
 */
package app.ui.binding;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

import viewbinding.BindingHolder;

public final class ToolbarLayoutBinding implements BindingHolder {
  private final AppBarLayout root;

  private ToolbarLayoutBinding(AppBarLayout root) {
    this.root = root;
  }

  public static ToolbarLayoutBinding bind(View rootView) {
    return new ToolbarLayoutBinding((AppBarLayout) rootView);
  }

  public AppBarLayout getRoot() {
    return root;
  }
}
