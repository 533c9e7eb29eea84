/*
 * Binds a list screen rooted in a LinearLayout. It holds a RecyclerView, an empty-state ImageView
 * and three nested panels, each wrapped in its own binding class. bind resolves the five children
 * in a fixed order and passes each panel view to that panel's bind. If any lookup returns null,
 * construction stops and a NullPointerException names the missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

public final class ListScreenBinding2 implements BindingHolder {
  private final LinearLayout root;

  public final RecyclerView recyclerView;

  public final HeaderBinding headerPanel;

  public final FilterBinding filterPanel;

  public final ImageView emptyImage;

  public final FooterPanelBinding footerPanel;

  private ListScreenBinding2(LinearLayout root, RecyclerView recyclerView, HeaderBinding headerPanel,
      FilterBinding filterPanel, ImageView emptyImage, FooterPanelBinding footerPanel) {
    this.root = root;
    this.recyclerView = recyclerView;
    this.headerPanel = headerPanel;
    this.filterPanel = filterPanel;
    this.emptyImage = emptyImage;
    this.footerPanel = footerPanel;
  }

  public static ListScreenBinding2 bind(View rootView) {
    int id;
    missingId: {
      id = R.id.list_recycler_view;
      RecyclerView recyclerView = ViewFinder.find(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Each nested panel follows the same two steps: find the container view, check it is not
      // null, then bind it. The stored field is the panel's binding, so callers reach panel
      // children through it rather than through this class.
      id = R.id.header_panel;
      View headerPanel = ViewFinder.find(rootView, id);
      if (headerPanel == null) {
        break missingId;
      }
      HeaderBinding headerPanelBinding = HeaderBinding.bind(headerPanel);

      id = R.id.filter_panel;
      View filterPanel = ViewFinder.find(rootView, id);
      if (filterPanel == null) {
        break missingId;
      }
      FilterBinding filterPanelBinding = FilterBinding.bind(filterPanel);

      // A missing empty_image is reported only if the header and filter panels were both found.
      // The earlier lookups break out first.
      id = R.id.empty_image;
      ImageView emptyImage = ViewFinder.find(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.footer_panel;
      View footerPanel = ViewFinder.find(rootView, id);
      if (footerPanel == null) {
        break missingId;
      }
      FooterPanelBinding footerPanelBinding = FooterPanelBinding.bind(footerPanel);

      // The cast to LinearLayout comes last. A root of a different type therefore raises
      // ClassCastException only after every child was located.
      return new ListScreenBinding2((LinearLayout) rootView, recyclerView, headerPanelBinding,
          filterPanelBinding, emptyImage, footerPanelBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
