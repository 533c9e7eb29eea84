/*
 * Inflates the validation dialog layout and looks up its code field, its input layout and three
 * buttons once, directly from the new root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import viewbinding.BindingHolder;

/** Binding of dialog_validation: a validation code, with clear, cancel and confirm. */
public final class ValidationDialogBinding implements BindingHolder {
  private final View root;
  public final TextInputEditText codeEditText;
  public final TextInputLayout codeTextInputLayout;
  public final View clearButton;
  public final View cancelButton;
  public final View confirmButton;

  /**
   * Each lookup is a plain findViewById with no null check, so a field is null if the layout has
   * no view with that id.
   */
  private ValidationDialogBinding(View root) {
    this.root = root;
    codeEditText = root.findViewById(R.id.code_edit_text);
    codeTextInputLayout = root.findViewById(R.id.code_text_input_layout);
    clearButton = root.findViewById(R.id.clear_button);
    cancelButton = root.findViewById(R.id.cancel_button);
    confirmButton = root.findViewById(R.id.confirm_button);
  }

  /**
   * Inflation uses a null parent and no attach, so the root gets no parent layout params and is
   * not added anywhere; the caller must place it where it is shown.
   */
  public static ValidationDialogBinding inflate(LayoutInflater inflater) {
    return new ValidationDialogBinding(inflater.inflate(R.layout.dialog_validation, null, false));
  }

  public View getRoot() {
    return root;
  }
}
