/*
 * Holds the views of the sign-in code screen, looked up once from its root when bind is called and
 * kept in public final fields for the screen's code to use. The root stays private and is reached
 * only through getRoot.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;

import io.parking.core.ui.widgets.CodeView;
import io.parking.core.ui.widgets.LoadingButton;
import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

/** The views of view_enter_code, the sign-in code screen. */
public final class ViewEnterCodeBinding implements BindingHolder {
  private final View root;

  public final MaterialToolbar toolbar;

  public final TextView subtitle;

  public final Button mfaButton;

  public final CodeView codeField;

  public final LoadingButton loadingButton;

  public final TextView errorText;

  public final EditText editPinHidden;

  /**
   * All seven lookups run here, once; the fields never change after construction, so a new root
   * needs a new bind.
   */
  private ViewEnterCodeBinding(View root) {
    this.root = root;
    toolbar = ViewFinder.find(root, R.id.toolbar);
    subtitle = ViewFinder.find(root, R.id.subtitle);
    mfaButton = ViewFinder.find(root, R.id.mfa_button);
    codeField = ViewFinder.find(root, R.id.code_field);
    loadingButton = ViewFinder.find(root, R.id.loading_button);
    errorText = ViewFinder.find(root, R.id.error_text);
    editPinHidden = ViewFinder.find(root, R.id.edit_pin_hidden);
  }

  public static ViewEnterCodeBinding bind(View rootView) {
    return new ViewEnterCodeBinding(rootView);
  }

  public View getRoot() {
    return root;
  }
}
