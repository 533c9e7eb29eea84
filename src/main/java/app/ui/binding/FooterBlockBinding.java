/*
 * Binds a LinearLayout whose one required child is the search suggestion container, and throws if
 * that child is missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

public final class FooterBlockBinding implements BindingHolder {
  private final LinearLayout root;

  public final ConstraintLayout searchSuggestionContainer;

  private FooterBlockBinding(LinearLayout root, ConstraintLayout searchSuggestionContainer) {
    this.root = root;
    this.searchSuggestionContainer = searchSuggestionContainer;
  }

  public static FooterBlockBinding bind(View rootView) {
    int id;
    missingId: {
      // This is the only required lookup. A null result breaks out with id still set, so the
      // exception names search_suggestion_container.
      id = R.id.search_suggestion_container;
      ConstraintLayout searchSuggestionContainer = ViewFinder.find(rootView, id);
      if (searchSuggestionContainer == null) {
        break missingId;
      }

      return new FooterBlockBinding((LinearLayout) rootView, searchSuggestionContainer);
    }
    // The NullPointerException carries the resource name of the missing view, not its raw integer
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public LinearLayout getRoot() {
    return root;
  }
}
