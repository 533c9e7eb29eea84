/*
 * Gives a phone number footer typed access to its country picker and its number input. bind casts
 * the root, and the constructor looks up all six children under it once.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import io.parking.core.ui.widgets.PhoneNumberEditText;
import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

/** The phone number footer of a form: the country button and the number field. */
public final class FooterBinding implements BindingHolder {
  private final LinearLayout root;

  public final ImageView countryButtonImage;

  public final TextView phoneNumberLabel;

  public final TextView countryLabel;

  public final PhoneNumberEditText numberInput;

  public final TextInputLayout numberLayout;

  public final View selectCountryButton;

  /**
   * Lookups search only under root and run once, at construction. None of them is checked for
   * null, so a field may be null when the layout lacks that id.
   */
  private FooterBinding(LinearLayout root) {
    this.root = root;
    countryButtonImage = ViewFinder.find(root, R.id.country_button_image);
    phoneNumberLabel = ViewFinder.find(root, R.id.phone_number_label);
    countryLabel = ViewFinder.find(root, R.id.country_label);
    numberInput = ViewFinder.find(root, R.id.number_input);
    numberLayout = ViewFinder.find(root, R.id.number_layout);
    selectCountryButton = ViewFinder.find(root, R.id.select_country_button);
  }

  /**
   * rootView must be a LinearLayout, or the cast throws ClassCastException before any lookup runs.
   */
  public static FooterBinding bind(View rootView) {
    return new FooterBinding((LinearLayout) rootView);
  }

  public LinearLayout getRoot() {
    return root;
  }
}
