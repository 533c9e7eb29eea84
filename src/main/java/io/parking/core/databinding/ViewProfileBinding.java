/*
 * Holds the views of view_profile, each found by id under a root that was already inflated.
 * Nothing here inflates the layout, so callers inflate it elsewhere and pass its root to bind. The
 * footer is wrapped in its own FooterBinding, so its child views are reached through that nested
 * binding.
 */
package io.parking.core.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.binding.FooterBinding;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import io.parking.core.R;
import io.parking.core.ui.widgets.LoadingButton;
import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

/** The views of view_profile; the last name is in the expiry field of the form it shares its ids with. */
public final class ViewProfileBinding implements BindingHolder {
  /**
   * The view passed to bind, returned by getRoot, so the host shows the same hierarchy the fields
   * were found in.
   */
  private final View root;

  public final MaterialToolbar toolbar;

  public final TextView titleText;

  /**
   * The EditText inside nameLayout; errors and hints usually go on the layout, and text is read
   * from the input.
   */
  public final EditText nameInput;

  public final TextInputLayout nameLayout;

  public final EditText expiryInput;

  public final TextInputLayout expiryLayout;

  public final EditText emailInput;

  public final TextInputLayout emailLayout;

  public final View saveInfo;

  public final View removeAccountButton;

  public final View profileInfoRequiredText;

  public final TextView profileInfoText;

  public final LoadingButton submitButton;

  /**
   * This is a nested binding, not a plain view, so the footer's own ids are reached as footer's
   * fields.
   */
  public final FooterBinding footer;

  /**
   * Every lookup runs once, here, so views added or swapped later are not seen by these fields.
   */
  private ViewProfileBinding(View root) {
    this.root = root;
    toolbar = ViewFinder.find(root, R.id.toolbar);
    titleText = ViewFinder.find(root, R.id.title_text);
    nameInput = ViewFinder.find(root, R.id.name_input);
    nameLayout = ViewFinder.find(root, R.id.name_layout);
    expiryInput = ViewFinder.find(root, R.id.expiry_input);
    expiryLayout = ViewFinder.find(root, R.id.expiry_layout);
    emailInput = ViewFinder.find(root, R.id.email_input);
    emailLayout = ViewFinder.find(root, R.id.email_layout);
    saveInfo = ViewFinder.find(root, R.id.save_info);
    removeAccountButton = ViewFinder.find(root, R.id.remove_account_button);
    profileInfoRequiredText = ViewFinder.find(root, R.id.profile_info_required_text);
    profileInfoText = ViewFinder.find(root, R.id.profile_info_text);
    submitButton = ViewFinder.find(root, R.id.submit_button);
    // FooterBinding.bind gets the footer's root view, so the footer layout's ids are looked up
    // under that view only.
    footer = FooterBinding.bind(ViewFinder.find(root, R.id.footer));
  }

  /**
   * The only way to build this binding; the constructor is private.
   */
  public static ViewProfileBinding bind(View rootView) {
    return new ViewProfileBinding(rootView);
  }

  public View getRoot() {
    return root;
  }
}
