package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import viewbinding.BindingHolder;

public final class FooterBinding implements BindingHolder {
  private final LinearLayout root;

  private FooterBinding(LinearLayout root) {
    this.root = root;
  }

  public static FooterBinding bind(View rootView) {
    return new FooterBinding((LinearLayout) rootView);
  }

  public LinearLayout getRoot() {
    return root;
  }
}
