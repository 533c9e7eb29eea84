/*
 * Binds an app bar whose collapsing toolbar holds a toolbar and a find-parking text. bind fails on
 * the first of the three children that is missing, checking them in the order collapsing_toolbar,
 * toolbar, find_parking_text.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

public final class EmptyStateBinding implements BindingHolder {
  private final AppBarLayout root;

  /**
   * Always the same object as root, because bind passes rootView for both.
   */
  public final AppBarLayout appBarLayout;

  public final CollapsingToolbarLayout collapsingToolbar;

  public final MaterialToolbar toolbar;

  public final TextView findParkingText;

  private EmptyStateBinding(AppBarLayout root, AppBarLayout appBarLayout, CollapsingToolbarLayout
      collapsingToolbar, MaterialToolbar toolbar, TextView findParkingText) {
    this.root = root;
    this.appBarLayout = appBarLayout;
    this.collapsingToolbar = collapsingToolbar;
    this.toolbar = toolbar;
    this.findParkingText = findParkingText;
  }

  public static EmptyStateBinding bind(View rootView) {
    int id;
    // The lookups run in a fixed order and stop at the first null. For example, a missing toolbar
    // exits with id set to R.id.toolbar, and find_parking_text is never searched for.
    missingId: {
      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewFinder.find(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewFinder.find(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.find_parking_text;
      TextView findParkingText = ViewFinder.find(rootView, id);
      if (findParkingText == null) {
        break missingId;
      }

      return new EmptyStateBinding((AppBarLayout) rootView, (AppBarLayout) rootView,
          collapsingToolbar, toolbar, findParkingText);
    }
    // The message carries the resource name of the id the break left behind, so it identifies
    // which required view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public AppBarLayout getRoot() {
    return root;
  }
}
