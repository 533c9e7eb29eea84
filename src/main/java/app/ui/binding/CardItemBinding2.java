/*
 * Binds a card layout rooted in a MaterialCardView: six child views plus a nested action panel,
 * which is wrapped in its own ActionPanelBinding. inflate creates the layout from
 * R.layout.card_item and passes the new root to bind. bind can also be used on its own for a card
 * view inflated elsewhere. Either way, the lookups run in a fixed order and the first missing id
 * aborts with an exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

public final class CardItemBinding2 implements BindingHolder {
  private final MaterialCardView root;

  /**
   * This is the same object as root under a second name. bind casts rootView once and passes that
   * result to both parameters.
   */
  public final MaterialCardView cardView;

  public final View divider;

  public final TextView titleText;

  public final ImageView iconImage;

  public final TextView subtitleText;

  public final ActionPanelBinding actionPanel;

  public final TextView priceText;

  public final TextView dateText;

  private CardItemBinding2(MaterialCardView root, MaterialCardView cardView, View divider,
      TextView titleText, ImageView iconImage, TextView subtitleText, ActionPanelBinding actionPanel,
      TextView priceText, TextView dateText) {
    this.root = root;
    this.cardView = cardView;
    this.divider = divider;
    this.titleText = titleText;
    this.iconImage = iconImage;
    this.subtitleText = subtitleText;
    this.actionPanel = actionPanel;
    this.priceText = priceText;
    this.dateText = dateText;
  }

  public static CardItemBinding2 bind(View rootView) {
    // Unlike most bindings here, this cast runs before any child lookup. A root that is not a
    // MaterialCardView fails with ClassCastException even when children are also missing.
    MaterialCardView cardView = (MaterialCardView) rootView;
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewFinder.find(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.card_title_text;
      TextView titleText = ViewFinder.find(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = ViewFinder.find(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.card_subtitle_text;
      TextView subtitleText = ViewFinder.find(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.action_panel;
      View actionPanel = ViewFinder.find(rootView, id);
      if (actionPanel == null) {
        break missingId;
      }
      // The null check above ensures the nested bind always receives a real view. The field keeps
      // the resulting binding rather than the raw panel view.
      ActionPanelBinding actionPanelBinding = ActionPanelBinding.bind(actionPanel);

      id = R.id.price_text;
      TextView priceText = ViewFinder.find(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = ViewFinder.find(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      return new CardItemBinding2((MaterialCardView) rootView, cardView, divider, titleText,
          iconImage, subtitleText, actionPanelBinding, priceText, dateText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static CardItemBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater take layout parameters from
    // parent while returning the card itself as the root, which is what bind expects. Attaching is
    // then done by hand, and a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.card_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public MaterialCardView getRoot() {
    return root;
  }
}
