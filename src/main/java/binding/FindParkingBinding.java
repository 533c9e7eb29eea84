/*
 * Binds the find-parking layout, inflating it when asked, and fails at once with the missing ID's
 * resource name when a required view is absent. The toolbar and title are searched only inside the
 * included top_layout, then grouped as TopLayout; the map and sheet containers are searched from
 * the root.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;

import io.parking.core.R;
import viewbinding.BindingHolder;

/** The find-parking page: its top bar, the map canvas, the nearby sheet's container and the details sheets' one. */
public final class FindParkingBinding implements BindingHolder {
  private final CoordinatorLayout root;

  public final TopLayout topLayout;

  public final FrameLayout mapCanvasContainer;

  public final FrameLayout bottomSheetContainer;

  private FindParkingBinding(CoordinatorLayout root) {
    this.root = root;
    View top = find(root, R.id.top_layout);
    this.topLayout = new TopLayout(find(top, R.id.top_app_bar), find(top, R.id.screen_title_value));
    this.mapCanvasContainer = find(root, R.id.map_canvas_container);
    this.bottomSheetContainer = find(root, R.id.bottom_sheet_container);
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      // The message carries the ID's full resource name rather than its number.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }

  public static FindParkingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated against parent without attaching, so the root gets the parent's layout params; it
    // is added below only when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.find_parking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The layout's root must be a CoordinatorLayout, or this cast throws.
    return new FindParkingBinding((CoordinatorLayout) root);
  }

  public CoordinatorLayout getRoot() {
    return root;
  }

  /** The included top bar. */
  public static final class TopLayout {
    public final MaterialToolbar topAppBar;

    public final TextView screenTitleValue;

    TopLayout(MaterialToolbar topAppBar, TextView screenTitleValue) {
      this.topAppBar = topAppBar;
      this.screenTitleValue = screenTitleValue;
    }
  }
}
