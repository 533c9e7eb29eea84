/*
 * Binds a payment list screen made of an app bar include, a recycler with empty-view support and
 * status views. bind checks the three children in order, then binds the app bar include through
 * PaymentAppBarBinding, so the toolbar is reached as appBar.toolbar.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import io.parking.core.ui.widgets.EmptyViewRecyclerView;
import io.parking.core.ui.widgets.StatusViews;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

/** Binding of fragment_payment_list: the app bar include, the list and its status views. */
public final class PaymentListBinding implements BindingHolder {
  private final LinearLayout root;

  public final PaymentAppBarBinding appBar;

  public final EmptyViewRecyclerView recycler;

  public final StatusViews statusViews;

  private PaymentListBinding(LinearLayout root, PaymentAppBarBinding appBar, EmptyViewRecyclerView recycler,
      StatusViews statusViews) {
    this.root = root;
    this.appBar = appBar;
    this.recycler = recycler;
    this.statusViews = statusViews;
  }

  /** app_bar, recycler and status_views are required; the first missing one is named in a NullPointerException. */
  public static PaymentListBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.app_bar;
      // Found as a plain View because here it is only the include's container; its toolbar is
      // checked later, by PaymentAppBarBinding.bind.
      View appBar = ViewFinder.find(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.recycler;
      EmptyViewRecyclerView recycler = ViewFinder.find(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.status_views;
      StatusViews statusViews = ViewFinder.find(rootView, id);
      if (statusViews == null) {
        break missingId;
      }

      // The nested bind runs only after all three lookups succeed. A missing toolbar inside the
      // app bar therefore throws from PaymentAppBarBinding rather than through the missingId path
      // here.
      return new PaymentListBinding((LinearLayout) rootView, PaymentAppBarBinding.bind(appBar), recycler, statusViews);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public LinearLayout getRoot() {
    return root;
  }
}
