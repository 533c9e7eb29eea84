/*
 * Binds a layout rooted in a ConstraintLayout that holds two shortcut views, a CardView and a
 * V3ShortcutPicker. Both shortcut views are wrapped by the same ShortcutBinding class, each bound
 * separately. inflate creates the layout from R.layout.shortcut_card and delegates to bind. bind
 * checks the four children in order and throws, naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import io.parking.core.ui.widgets.picker.shortcut.V3ShortcutPicker;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

public final class ShortcutCardBinding implements BindingHolder {
  private final ConstraintLayout root;

  public final ShortcutBinding leftShortcut;

  public final CardView cardView;

  public final ShortcutBinding rightShortcut;

  public final V3ShortcutPicker shortcutPicker;

  private ShortcutCardBinding(ConstraintLayout root, ShortcutBinding leftShortcut, CardView cardView,
      ShortcutBinding rightShortcut, V3ShortcutPicker shortcutPicker) {
    this.root = root;
    this.leftShortcut = leftShortcut;
    this.cardView = cardView;
    this.rightShortcut = rightShortcut;
    this.shortcutPicker = shortcutPicker;
  }

  public static ShortcutCardBinding bind(View rootView) {
    int id;
    missingId: {
      // id is reassigned before every lookup. A break therefore leaves it equal to the view that
      // was not found, and the code after the block turns it into a resource name.
      id = R.id.left_shortcut;
      View leftShortcut = ViewFinder.find(rootView, id);
      if (leftShortcut == null) {
        break missingId;
      }
      // The left and right shortcuts are separate ShortcutBinding instances. Each wraps only the
      // view found under its own id.
      ShortcutBinding leftShortcutBinding = ShortcutBinding.bind(leftShortcut);

      id = R.id.card_view;
      CardView cardView = ViewFinder.find(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.right_shortcut;
      View rightShortcut = ViewFinder.find(rootView, id);
      if (rightShortcut == null) {
        break missingId;
      }
      // Binding happens only after the null check, so ShortcutBinding.bind never receives a
      // missing right shortcut.
      ShortcutBinding rightShortcutBinding = ShortcutBinding.bind(rightShortcut);

      id = R.id.shortcut_picker;
      V3ShortcutPicker shortcutPicker = ViewFinder.find(rootView, id);
      if (shortcutPicker == null) {
        break missingId;
      }

      return new ShortcutCardBinding((ConstraintLayout) rootView, leftShortcutBinding, cardView,
          rightShortcutBinding, shortcutPicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ShortcutCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated against parent without attaching, so bind always receives the
    // ConstraintLayout root. It is attached by hand when requested, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.shortcut_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public ConstraintLayout getRoot() {
    return root;
  }
}
