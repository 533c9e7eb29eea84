/*
 * Binds a LinearLayout whose only required child is one TextView, exposing it as a field and the
 * root through getRoot.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

public final class SingleTextBinding implements BindingHolder {
  private final LinearLayout root;

  public final TextView messageText;

  private SingleTextBinding(LinearLayout root, TextView messageText) {
    this.root = root;
    this.messageText = messageText;
  }

  public static SingleTextBinding bind(View rootView) {
    int id;
    // With a single lookup, the labeled block only ever exits with id equal to
    // R.id.single_message_text. In that case the exception names it.
    missingId: {
      id = R.id.single_message_text;
      TextView messageText = ViewFinder.find(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after the text view is found.
      return new SingleTextBinding((LinearLayout) rootView, messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public LinearLayout getRoot() {
    return root;
  }
}
