/*
 * Binds a row rooted in a RelativeLayout that holds two ImageViews and one TextView. inflate
 * builds the row from R.layout.image_text_item and delegates to bind. bind resolves the three
 * children in order and throws on the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

public final class ImageTextItemBinding2 implements BindingHolder {
  private final RelativeLayout root;

  public final ImageView iconImage;

  public final TextView titleText;

  public final ImageView arrowImage;

  private ImageTextItemBinding2(RelativeLayout root, ImageView iconImage, TextView titleText,
      ImageView arrowImage) {
    this.root = root;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.arrowImage = arrowImage;
  }

  public static ImageTextItemBinding2 bind(View rootView) {
    int id;
    // A null result breaks out of this labeled block past the return. id is left holding the
    // failed lookup's id; for example, a row lacking arrow_image exits with R.id.arrow_image.
    missingId: {
      id = R.id.item_icon_image;
      ImageView iconImage = ViewFinder.find(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.item_title_text;
      TextView titleText = ViewFinder.find(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.arrow_image;
      ImageView arrowImage = ViewFinder.find(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      return new ImageTextItemBinding2((RelativeLayout) rootView, iconImage, titleText, arrowImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ImageTextItemBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The row is inflated against parent but not attached, so bind always receives the row itself
    // as its root. When attachToParent is true, addView attaches it afterwards, which requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.image_text_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public RelativeLayout getRoot() {
    return root;
  }
}
