/*
 * Binds a card rooted in a MaterialCardView that shows a progress bar, an icon and two texts
 * inside a ConstraintLayout. inflate creates the card from R.layout.loading_card and hands the new
 * root to bind. bind resolves the five children in order and either returns a full binding or
 * throws, naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

public final class LoadingCardBinding implements BindingHolder {
  private final MaterialCardView root;

  public final ConstraintLayout contentContainer;

  public final ProgressBar progressBar;

  public final ImageView iconImage;

  public final TextView titleText;

  public final TextView subtitleText;

  private LoadingCardBinding(MaterialCardView root, ConstraintLayout contentContainer,
      ProgressBar progressBar, ImageView iconImage, TextView titleText, TextView subtitleText) {
    this.root = root;
    this.contentContainer = contentContainer;
    this.progressBar = progressBar;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  public static LoadingCardBinding bind(View rootView) {
    int id;
    // The labeled block turns every failed lookup into a jump to the error path. Because id is
    // updated before each lookup, the exception always names the view that was actually absent.
    missingId: {
      id = R.id.card_content_container;
      ConstraintLayout contentContainer = ViewFinder.find(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.card_progress_bar;
      ProgressBar progressBar = ViewFinder.find(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.loading_icon_image;
      ImageView iconImage = ViewFinder.find(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.loading_title_text;
      TextView titleText = ViewFinder.find(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The subtitleText field is filled from the view whose id is error_text. Code that sets the
      // subtitle through this field therefore writes to that view.
      id = R.id.error_text;
      TextView subtitleText = ViewFinder.find(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The root cast runs after all lookups. A missing child is reported before a wrong root type
      // would be.
      return new LoadingCardBinding((MaterialCardView) rootView, contentContainer, progressBar,
          iconImage, titleText, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static LoadingCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating without attaching keeps the returned view as the card itself, which bind needs for
    // its root cast. The optional addView then attaches it, so a true flag needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.loading_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public MaterialCardView getRoot() {
    return root;
  }
}
