/*
 * Inflates the email dialog layout and looks up its input field, input layout and three buttons
 * once, directly from the new root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import viewbinding.BindingHolder;

/** Binding of dialog_email: the email that receipts go to, with clear, cancel and send. */
public final class EmailDialogBinding implements BindingHolder {
  private final View root;
  public final TextInputEditText emailEditText;
  public final TextInputLayout emailTextInputLayout;
  public final View cancelButton;
  public final View clearButton;
  public final View sendButton;

  /**
   * Each lookup is a plain findViewById with no null check, so a field is null if the layout has
   * no view with that id.
   */
  private EmailDialogBinding(View root) {
    this.root = root;
    emailEditText = root.findViewById(R.id.email_edit_text);
    emailTextInputLayout = root.findViewById(R.id.email_text_input_layout);
    cancelButton = root.findViewById(R.id.cancel_button);
    clearButton = root.findViewById(R.id.clear_button);
    sendButton = root.findViewById(R.id.send_button);
  }

  public static EmailDialogBinding inflate(LayoutInflater inflater) {
    // Inflation uses a null parent and no attach, so the root gets no layout params from a parent
    // and is not added anywhere; the caller must place it where it is shown.
    return new EmailDialogBinding(inflater.inflate(R.layout.dialog_email, null, false));
  }

  public View getRoot() {
    return root;
  }
}
