/*
 * Binds a card rooted in a MaterialCardView with a single title TextView. inflate builds it from
 * R.layout.text_card and passes the new root to bind. bind returns a binding or throws if the
 * title is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

public final class TextCardBinding implements BindingHolder {
  private final MaterialCardView root;

  public final TextView titleText;

  private TextCardBinding(MaterialCardView root, TextView titleText) {
    this.root = root;
    this.titleText = titleText;
  }

  public static TextCardBinding bind(View rootView) {
    int id;
    // A null title breaks out of this block, and the code after it reports R.id.text_card_title
    // through getResourceName.
    missingId: {
      id = R.id.text_card_title;
      TextView titleText = ViewFinder.find(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new TextCardBinding((MaterialCardView) rootView, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static TextCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating without attaching keeps the card as the returned view for bind. addView then
    // attaches it when requested, so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.text_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public MaterialCardView getRoot() {
    return root;
  }
}
