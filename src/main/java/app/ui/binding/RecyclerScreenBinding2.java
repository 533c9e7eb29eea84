/*
 * Binds a screen rooted in a LinearLayout that holds a StatusViews widget, a toolbar and an
 * EmptyViewRecyclerView. inflate builds it from R.layout.recycler_screen and delegates to bind.
 * bind looks up the three children in order and throws, naming the first one missing. getRoot
 * returns the root stored in the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.appbar.MaterialToolbar;

import io.parking.core.ui.widgets.EmptyViewRecyclerView;
import io.parking.core.ui.widgets.StatusViews;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

public final class RecyclerScreenBinding2 implements BindingHolder {
  private final LinearLayout root;

  public final StatusViews statusViews;

  public final MaterialToolbar toolbar;

  public final EmptyViewRecyclerView recyclerView;

  private RecyclerScreenBinding2(LinearLayout root, StatusViews statusViews, MaterialToolbar toolbar,
      EmptyViewRecyclerView recyclerView) {
    this.root = root;
    this.statusViews = statusViews;
    this.toolbar = toolbar;
    this.recyclerView = recyclerView;
  }

  public static RecyclerScreenBinding2 bind(View rootView) {
    int id;
    // The labeled block lets each null check jump straight to the error code. id is set before
    // every lookup, so it always identifies the child that was not found.
    missingId: {
      id = R.id.status_views;
      StatusViews statusViews = ViewFinder.find(rootView, id);
      if (statusViews == null) {
        break missingId;
      }

      // The toolbar is looked up under recycler_toolbar, not the shared R.id.toolbar used by the
      // other screen bindings.
      id = R.id.recycler_toolbar;
      MaterialToolbar toolbar = ViewFinder.find(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      EmptyViewRecyclerView recyclerView = ViewFinder.find(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new RecyclerScreenBinding2((LinearLayout) rootView, statusViews, toolbar,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static RecyclerScreenBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated without attaching so that the returned view is the LinearLayout root,
    // which bind casts. attachToParent true then adds it to parent, which must not be null.
    View root = inflater.inflate(R.layout.recycler_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public LinearLayout getRoot() {
    return root;
  }
}
