/*
 * Binds the views of view_sms_preferences, either from a root inflated elsewhere (bind) or by
 * inflating the layout (inflate). Each field is found once with findViewById and stays fixed. On
 * Android, findViewById returns null for an id absent from the hierarchy, so a field can be null
 * if the layout loses that id.
 */
package io.parking.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import io.parking.core.R;
import io.parking.core.ui.widgets.PhoneNumberEditText;
import viewbinding.BindingHolder;

/** Binding of view_sms_preferences: the phone number with its country, the receipt and reminder switches. */
public final class ViewSmsPreferencesBinding implements BindingHolder {
  private final View root;
  /**
   * The custom phone field; its country labels are presumably countryButtonImage and
   * countryPrefixField, wired by the caller through setFields.
   */
  public final PhoneNumberEditText phoneNumberEditText;
  public final View countryButton;
  public final ImageView countryButtonImage;
  public final TextView countryPrefixField;
  public final View selectCountryLayout;
  public final View phoneContainer;
  public final ImageView clearButton;
  public final SwitchCompat swReceipts;
  public final SwitchCompat swReminders;
  public final View btnConfirm;
  public final View btnCancel;
  public final View progressBar;

  /**
   * findViewById searches the whole subtree under root, so nested ids are found without
   * intermediate lookups.
   */
  private ViewSmsPreferencesBinding(View root) {
    this.root = root;
    phoneNumberEditText = root.findViewById(R.id.phone_number_edit_text);
    countryButton = root.findViewById(R.id.country_button);
    countryButtonImage = root.findViewById(R.id.country_button_image);
    countryPrefixField = root.findViewById(R.id.country_prefix_field);
    selectCountryLayout = root.findViewById(R.id.select_country_layout);
    phoneContainer = root.findViewById(R.id.phone_container);
    clearButton = root.findViewById(R.id.clear_button);
    swReceipts = root.findViewById(R.id.sw_receipts);
    swReminders = root.findViewById(R.id.sw_reminders);
    btnConfirm = root.findViewById(R.id.btn_confirm);
    btnCancel = root.findViewById(R.id.btn_cancel);
    progressBar = root.findViewById(R.id.progress_bar);
  }

  public static ViewSmsPreferencesBinding bind(View rootView) {
    return new ViewSmsPreferencesBinding(rootView);
  }

  /**
   * When attachToParent is true and parent is non-null, LayoutInflater.inflate returns parent, not
   * the new view, so the binding's root is then parent; the fields are still found, since the
   * search covers parent's descendants.
   */
  public static ViewSmsPreferencesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    return bind(inflater.inflate(R.layout.view_sms_preferences, parent, attachToParent));
  }

  public View getRoot() {
    return root;
  }
}
