/*
 * Binds a form screen rooted in a RelativeLayout. It holds header and content containers, three
 * text inputs each paired with its TextInputLayout, title, subtitle, hint, error and footer texts,
 * a cancel AlphaButton, a LoadingButton inside a button row, a toolbar, and a nested footer
 * wrapped in FooterBinding. bind resolves all eighteen children in one fixed order. It either
 * returns a binding with every field set or throws, naming the first id it could not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.parking.core.ui.widgets.AlphaButton;
import io.parking.core.ui.widgets.LoadingButton;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

public final class FormScreenBinding implements BindingHolder {
  private final RelativeLayout root;

  public final LinearLayout headerContainer;

  public final LinearLayout contentContainer;

  /**
   * Each input comes in two parts. Text is read and written on the TextInputEditText, while the
   * enclosing TextInputLayout, held in the following field, is the Material component that shows
   * the hint and error state.
   */
  public final TextInputEditText nameInput;

  public final TextInputLayout nameLayout;

  public final TextInputEditText numberInput;

  public final TextInputLayout numberLayout;

  public final TextInputEditText expiryInput;

  public final TextInputLayout expiryLayout;

  /**
   * Holds the binding built from the nested footer view, not the raw view that the lookup
   * returned.
   */
  public final FooterBinding footer;

  public final TextView titleText;

  public final TextView subtitleText;

  public final AlphaButton cancelButton;

  public final LinearLayout buttonRow;

  public final LoadingButton submitButton;

  public final TextView errorText;

  public final MaterialToolbar toolbar;

  public final TextView hintText;

  /**
   * This view is looked up directly under R.id.footer_text, separately from the nested footer
   * binding above.
   */
  public final TextView footerText;

  private FormScreenBinding(RelativeLayout root, LinearLayout headerContainer,
      LinearLayout contentContainer, TextInputEditText nameInput, TextInputLayout nameLayout,
      TextInputEditText numberInput, TextInputLayout numberLayout, TextInputEditText expiryInput,
      TextInputLayout expiryLayout, FooterBinding footer, TextView titleText,
      TextView subtitleText, AlphaButton cancelButton, LinearLayout buttonRow,
      LoadingButton submitButton, TextView errorText, MaterialToolbar toolbar, TextView hintText,
      TextView footerText) {
    this.root = root;
    this.headerContainer = headerContainer;
    this.contentContainer = contentContainer;
    this.nameInput = nameInput;
    this.nameLayout = nameLayout;
    this.numberInput = numberInput;
    this.numberLayout = numberLayout;
    this.expiryInput = expiryInput;
    this.expiryLayout = expiryLayout;
    this.footer = footer;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.cancelButton = cancelButton;
    this.buttonRow = buttonRow;
    this.submitButton = submitButton;
    this.errorText = errorText;
    this.toolbar = toolbar;
    this.hintText = hintText;
    this.footerText = footerText;
  }

  public static FormScreenBinding bind(View rootView) {
    int id;
    // id is reassigned before every lookup, so when a null result breaks out of this block, id
    // names exactly the view that failed. Later lookups are never attempted.
    missingId: {
      id = R.id.header_container;
      LinearLayout headerContainer = ViewFinder.find(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.content_container;
      LinearLayout contentContainer = ViewFinder.find(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.name_input;
      TextInputEditText nameInput = ViewFinder.find(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.name_layout;
      TextInputLayout nameLayout = ViewFinder.find(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.number_input;
      TextInputEditText numberInput = ViewFinder.find(rootView, id);
      if (numberInput == null) {
        break missingId;
      }

      id = R.id.number_layout;
      TextInputLayout numberLayout = ViewFinder.find(rootView, id);
      if (numberLayout == null) {
        break missingId;
      }

      id = R.id.expiry_input;
      TextInputEditText expiryInput = ViewFinder.find(rootView, id);
      if (expiryInput == null) {
        break missingId;
      }

      id = R.id.expiry_layout;
      TextInputLayout expiryLayout = ViewFinder.find(rootView, id);
      if (expiryLayout == null) {
        break missingId;
      }

      // The nested footer is checked for null before FooterBinding.bind sees it. Order also
      // decides which id is reported: if both footer and title_text were missing, footer is tried
      // first, so the exception names footer.
      id = R.id.footer;
      View footer = ViewFinder.find(rootView, id);
      if (footer == null) {
        break missingId;
      }
      FooterBinding footerBinding = FooterBinding.bind(footer);

      id = R.id.title_text;
      TextView titleText = ViewFinder.find(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewFinder.find(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      AlphaButton cancelButton = ViewFinder.find(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.button_row;
      LinearLayout buttonRow = ViewFinder.find(rootView, id);
      if (buttonRow == null) {
        break missingId;
      }

      id = R.id.submit_button;
      LoadingButton submitButton = ViewFinder.find(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView errorText = ViewFinder.find(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewFinder.find(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewFinder.find(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView footerText = ViewFinder.find(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The root cast happens only once all eighteen children are found. A wrong root type
      // therefore surfaces only on a layout that has every required id.
      return new FormScreenBinding((RelativeLayout) rootView, headerContainer, contentContainer,
          nameInput, nameLayout, numberInput, numberLayout, expiryInput, expiryLayout, footerBinding,
          titleText, subtitleText, cancelButton, buttonRow, submitButton, errorText, toolbar,
          hintText, footerText);
    }
    // getResourceName produces the package:type/entry form of the id, for example one ending in
    // id/hint_text. This makes the NullPointerException message point at the layout entry rather
    // than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
