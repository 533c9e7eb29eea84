/*
 * Binds an app bar include whose toolbar is required. The app bar itself is the root, and getRoot
 * returns it.
 */
package app.ui.binding;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

/** Binding of payment_app_bar: the app bar and its toolbar (required). */
public final class PaymentAppBarBinding implements BindingHolder {
  public final AppBarLayout appBarLayout;

  public final MaterialToolbar toolbar;

  private PaymentAppBarBinding(AppBarLayout appBarLayout, MaterialToolbar toolbar) {
    this.appBarLayout = appBarLayout;
    this.toolbar = toolbar;
  }

  public static PaymentAppBarBinding bind(View rootView) {
    MaterialToolbar toolbar = ViewFinder.find(rootView, R.id.toolbar);
    // The toolbar is checked before the root is cast, so a missing toolbar throws
    // NullPointerException naming toolbar even when the root type is also wrong.
    if (toolbar == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.toolbar)));
    }
    return new PaymentAppBarBinding((AppBarLayout) rootView, toolbar);
  }

  public AppBarLayout getRoot() {
    return appBarLayout;
  }
}
