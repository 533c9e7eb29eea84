/*
 * Inflates poi_bottom_sheet and binds its sheet, peek area, actions, texts and legend list. Unlike
 * the lookup-and-break bind methods elsewhere, every child here goes through find, which throws at
 * once. Construction therefore either completes with all eleven fields set or fails naming the
 * first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import io.parking.core.R;
import viewbinding.BindingHolder;

/** The point-of-interest sheet: the sheet (a child of the CoordinatorLayout root) with its texts, actions and legend. */
public final class PoiBottomSheetBinding implements BindingHolder {
  private final CoordinatorLayout root;

  public final View bottomSheet;
  public final View peekArea;
  public final View directionsButton;
  public final View closeButton;
  public final Button linkButton;
  public final View linkDivider;
  public final TextView nameText;
  public final TextView addressText;
  public final TextView spacesText;
  public final View legendContainer;
  public final RecyclerView legendList;

  /**
   * Lookups run in field order, so with several ids missing the exception names the earliest,
   * bottom_sheet before peek_area, and so on down the list.
   */
  private PoiBottomSheetBinding(CoordinatorLayout root) {
    this.root = root;
    bottomSheet = find(root, R.id.bottom_sheet);
    peekArea = find(root, R.id.peek_area);
    directionsButton = find(root, R.id.directions_button);
    closeButton = find(root, R.id.close_button);
    linkButton = find(root, R.id.link_button);
    linkDivider = find(root, R.id.link_divider);
    nameText = find(root, R.id.name_text);
    addressText = find(root, R.id.address_text);
    spacesText = find(root, R.id.spaces_text);
    legendContainer = find(root, R.id.legend_container);
    legendList = find(root, R.id.legend_list);
  }

  /**
   * T is inferred from the field being assigned. A view of another type fails with
   * ClassCastException in the constructor, while a missing id fails here, with its resource name
   * in the message.
   */
  private static <T extends View> T find(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }

  public static PoiBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the root gets parent's layout params. It is
    // added only when attachToParent is true, and in that case parent must be non-null.
    View root = inflater.inflate(R.layout.poi_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new PoiBottomSheetBinding((CoordinatorLayout) root);
  }

  public CoordinatorLayout getRoot() {
    return root;
  }
}
