/*
 * Wraps an auto-reload card that is already inflated, so callers reach its two icons and its label
 * through fields instead of repeated lookups. bind is the only way in: it takes the card as the
 * root and finds the three children inside it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import io.parking.core.R;
import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

/** Binding of auto_reload_button, an included card: its root is buttonWithIconView. */
public final class AutoReloadButtonBinding implements BindingHolder {
  public final MaterialCardView buttonWithIconView;
  public final ImageView setupIcon;
  public final TextView autoReloadTextView;
  public final ImageView endIcon;

  private AutoReloadButtonBinding(MaterialCardView root, ImageView setupIcon, TextView autoReloadTextView, ImageView endIcon) {
    this.buttonWithIconView = root;
    this.setupIcon = setupIcon;
    this.autoReloadTextView = autoReloadTextView;
    this.endIcon = endIcon;
  }

  /**
   * rootView must itself be a MaterialCardView, or the cast throws ClassCastException. No result
   * of the three lookups is checked for null here, so each field keeps whatever ViewFinder.find
   * returns.
   */
  public static AutoReloadButtonBinding bind(View rootView) {
    return new AutoReloadButtonBinding((MaterialCardView) rootView, ViewFinder.find(rootView, R.id.setup_icon),
        ViewFinder.find(rootView, R.id.auto_reload_text_view), ViewFinder.find(rootView, R.id.end_icon));
  }

  public MaterialCardView getRoot() {
    return buttonWithIconView;
  }
}
