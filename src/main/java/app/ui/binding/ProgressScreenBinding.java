/*
 * Binds a screen rooted in a CoordinatorLayout that holds a toolbar, a progress bar and two
 * RelativeLayout containers, one for content and one for the empty state. bind resolves the four
 * children in order. It returns a binding only when every one is found; otherwise it throws,
 * naming the first missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

public final class ProgressScreenBinding implements BindingHolder {
  private final CoordinatorLayout root;

  public final RelativeLayout contentContainer;

  public final ProgressBar progressBar;

  public final RelativeLayout emptyContainer;

  public final MaterialToolbar toolbar;

  private ProgressScreenBinding(CoordinatorLayout root, RelativeLayout contentContainer,
      ProgressBar progressBar, RelativeLayout emptyContainer, MaterialToolbar toolbar) {
    this.root = root;
    this.contentContainer = contentContainer;
    this.progressBar = progressBar;
    this.emptyContainer = emptyContainer;
    this.toolbar = toolbar;
  }

  public static ProgressScreenBinding bind(View rootView) {
    int id;
    // On a null result the break skips the return, and id still holds the failed lookup's id. For
    // instance, a layout without empty_container exits with id set to R.id.empty_container.
    missingId: {
      id = R.id.progress_content_container;
      RelativeLayout contentContainer = ViewFinder.find(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewFinder.find(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.empty_container;
      RelativeLayout emptyContainer = ViewFinder.find(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      // This screen uses the same R.id.toolbar constant as ActionScreenBinding and
      // FormScreenBinding, so the same lookup code works on all three layouts.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewFinder.find(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The CoordinatorLayout cast runs only after all four lookups succeed.
      return new ProgressScreenBinding((CoordinatorLayout) rootView, contentContainer, progressBar,
          emptyContainer, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
