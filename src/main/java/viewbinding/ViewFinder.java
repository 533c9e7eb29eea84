/*
 * Static helper that searches a view tree by id beneath a root, trying each direct child in order.
 */
package viewbinding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewFinder {
  private ViewFinder() {
  }

  /** The first view with this id below rootView (rootView itself excluded), or null. */
  public static <T extends View> T find(View rootView, int id) {
    if (!(rootView instanceof ViewGroup)) {
      return null;
    }
    ViewGroup group = (ViewGroup) rootView;
    for (int i = 0; i < group.getChildCount(); i++) {
      // A child's findViewById also matches the child itself before its descendants.
      T view = group.getChildAt(i).findViewById(id);
      if (view != null) {
        return view;
      }
    }
    return null;
  }
}
