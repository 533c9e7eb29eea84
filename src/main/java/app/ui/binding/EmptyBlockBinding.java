/*
 * Binds a LinearLayout that holds a zone search field and its cancel button, and requires both
 * children to exist.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

public final class EmptyBlockBinding implements BindingHolder {
  private final LinearLayout root;

  public final EditText searchZonesEditText;

  public final ImageButton cancelSearchButton;

  private EmptyBlockBinding(LinearLayout root, EditText searchZonesEditText, ImageButton
      cancelSearchButton) {
    this.root = root;
    this.searchZonesEditText = searchZonesEditText;
    this.cancelSearchButton = cancelSearchButton;
  }

  public static EmptyBlockBinding bind(View rootView) {
    int id;
    // id always holds the id of the lookup in progress, so a break leaves it naming the first
    // missing view. For example, if search_zones_edit_text is found but cancel_search_button is
    // not, id is R.id.cancel_search_button when the block exits.
    missingId: {
      id = R.id.search_zones_edit_text;
      EditText searchZonesEditText = ViewFinder.find(rootView, id);
      if (searchZonesEditText == null) {
        break missingId;
      }

      id = R.id.cancel_search_button;
      ImageButton cancelSearchButton = ViewFinder.find(rootView, id);
      if (cancelSearchButton == null) {
        break missingId;
      }

      // The root is cast only after both children are found, so a root of the wrong type shows up
      // as ClassCastException rather than as a missing-view error.
      return new EmptyBlockBinding((LinearLayout) rootView, searchZonesEditText,
          cancelSearchButton);
    }
    // Reached only after a break. getResourceName turns the numeric id into its readable resource
    // name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public LinearLayout getRoot() {
    return root;
  }
}
