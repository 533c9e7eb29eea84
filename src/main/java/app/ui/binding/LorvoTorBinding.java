/*
 * Inflates the lorvo_tor layout and exposes its sheet, carousel list, empty state, history and
 * new-session buttons, and two auto-reload cards. inflate builds the view tree and optionally adds
 * it to the parent; the constructor then looks up every child once from the CoordinatorLayout
 * root. Each auto-reload card is wrapped in its own AutoReloadButtonBinding, so its icons and text
 * are reached through autoReload and evAutoReload.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import io.parking.core.R;
import io.parking.core.ui.widgets.LoadingButton;
import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

/** Binding of lorvo_tor, the quick park sheet. */
public final class LorvoTorBinding implements BindingHolder {
  private final CoordinatorLayout root;
  public final View bottomSheet;
  public final View bottomSheetDragIndicator;
  public final View lorvoTorToggle;
  public final View toggleButton;
  public final View sheetDivider;
  public final View lorvoTorGroup;
  public final View lorvoTorView;
  public final View sheet;
  public final RecyclerView lorvoTorCarousels;
  public final LoadingButton reloadRepeatEvPay;
  public final View emptyState;
  public final TextView textNoResults;
  public final View buttonHistory;
  public final View buttonNewSession;
  public final AutoReloadButtonBinding autoReload;
  public final AutoReloadButtonBinding evAutoReload;
  public final View parkingHistory;

  /**
   * None of these lookups is checked for null, so a layout without one of these ids leaves that
   * field as ViewFinder.find returns it.
   */
  private LorvoTorBinding(CoordinatorLayout root) {
    this.root = root;
    bottomSheet = ViewFinder.find(root, R.id.bottom_sheet);
    bottomSheetDragIndicator = ViewFinder.find(root, R.id.bottom_sheet_drag_indicator);
    lorvoTorToggle = ViewFinder.find(root, R.id.lorvo_tor_toggle);
    toggleButton = ViewFinder.find(root, R.id.toggle_button);
    sheetDivider = ViewFinder.find(root, R.id.sheet_divider);
    lorvoTorGroup = ViewFinder.find(root, R.id.lorvo_tor_group);
    lorvoTorView = ViewFinder.find(root, R.id.lorvo_tor_view);
    sheet = ViewFinder.find(root, R.id.sheet);
    lorvoTorCarousels = ViewFinder.find(root, R.id.lorvo_tor_carousels);
    reloadRepeatEvPay = ViewFinder.find(root, R.id.reload_repeat_ev_pay);
    emptyState = ViewFinder.find(root, R.id.empty_state);
    textNoResults = ViewFinder.find(root, R.id.text_no_results);
    buttonHistory = ViewFinder.find(root, R.id.button_history);
    buttonNewSession = ViewFinder.find(root, R.id.button_new_session);
    // Both cards use the same binding class with different container ids. Each of auto_reload and
    // ev_auto_reload must therefore be a MaterialCardView that holds setup_icon,
    // auto_reload_text_view and end_icon.
    autoReload = AutoReloadButtonBinding.bind(ViewFinder.find(root, R.id.auto_reload));
    evAutoReload = AutoReloadButtonBinding.bind(ViewFinder.find(root, R.id.ev_auto_reload));
    parkingHistory = ViewFinder.find(root, R.id.parking_history);
  }

  public static LorvoTorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
    // Inflating against parent without attaching gives the root layout params from parent, while
    // leaving the add to the step below.
    View root = inflater.inflate(R.layout.lorvo_tor, parent, false);
    // When attachToRoot is true, parent must be non-null, because addView is called on it.
    if (attachToRoot) {
      parent.addView(root);
    }
    return new LorvoTorBinding((CoordinatorLayout) root);
  }

  public CoordinatorLayout getRoot() {
    return root;
  }
}
