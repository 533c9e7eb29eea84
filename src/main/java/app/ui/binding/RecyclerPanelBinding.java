/*
 * Binds a panel rooted in a CoordinatorLayout that holds a RecyclerView and a nested empty-state
 * view. The empty-state view is wrapped by EmptyStateBinding.bind. If either view is missing, bind
 * throws a NullPointerException naming its id.
 */
package app.ui.binding;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

public final class RecyclerPanelBinding implements BindingHolder {
  private final CoordinatorLayout root;

  public final RecyclerView recyclerView;

  public final EmptyStateBinding emptyPanel;

  private RecyclerPanelBinding(CoordinatorLayout root, RecyclerView recyclerView,
      EmptyStateBinding emptyPanel) {
    this.root = root;
    this.recyclerView = recyclerView;
    this.emptyPanel = emptyPanel;
  }

  public static RecyclerPanelBinding bind(View rootView) {
    int id;
    missingId: {
      // Lookups stop at the first null. The recycler view is checked before the empty panel, so it
      // is the one reported when both are absent.
      id = R.id.panel_recycler_view;
      RecyclerView recyclerView = ViewFinder.find(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.empty_panel;
      View emptyPanel = ViewFinder.find(rootView, id);
      if (emptyPanel == null) {
        break missingId;
      }
      // This is reached only for a non-null panel. The field stores the nested binding rather than
      // the raw view.
      EmptyStateBinding emptyPanelBinding = EmptyStateBinding.bind(emptyPanel);

      return new RecyclerPanelBinding((CoordinatorLayout) rootView, recyclerView,
          emptyPanelBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
