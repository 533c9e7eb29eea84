/*
 * Binds a ConstraintLayout row that holds an AlphaButton and a message TextView, exposing both as
 * fields and the root through getRoot.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import io.parking.core.ui.widgets.AlphaButton;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

public final class ButtonRowBinding implements BindingHolder {
  private final ConstraintLayout root;

  public final AlphaButton actionButton;

  public final TextView messageText;

  private ButtonRowBinding(ConstraintLayout root, AlphaButton actionButton, TextView messageText) {
    this.root = root;
    this.actionButton = actionButton;
    this.messageText = messageText;
  }

  public static ButtonRowBinding bind(View rootView) {
    int id;
    // Lookups stop at the first null. The break skips the constructor call, so no half-filled
    // binding is ever returned.
    missingId: {
      id = R.id.row_action_button;
      AlphaButton actionButton = ViewFinder.find(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = ViewFinder.find(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new ButtonRowBinding((ConstraintLayout) rootView, actionButton, messageText);
    }
    // id is the lookup that failed, turned here into a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public ConstraintLayout getRoot() {
    return root;
  }
}
