/*
 * Holds the SMS preferences state's root LinearLayout and binds no children; bind only casts
 * rootView and throws ClassCastException if it is another type.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import viewbinding.BindingHolder;

public final class SmsPreferencesState implements BindingHolder {
  private final LinearLayout root;

  private SmsPreferencesState(LinearLayout root) {
    this.root = root;
  }

  public static SmsPreferencesState bind(View rootView) {
    return new SmsPreferencesState((LinearLayout) rootView);
  }

  public LinearLayout getRoot() {
    return root;
  }
}
