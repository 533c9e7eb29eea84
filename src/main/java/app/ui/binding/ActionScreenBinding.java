/*
 * Resolves the children of an already inflated screen whose root is a RelativeLayout and keeps
 * them in public final fields, so callers reach each view without looking it up again. bind is the
 * only way to build an instance. It looks up five views in a fixed order and either returns a
 * complete binding or throws, naming the first id it could not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;

import io.parking.core.ui.widgets.LoadingButton;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

public final class ActionScreenBinding implements BindingHolder {
  private final RelativeLayout root;

  public final TextView primaryText;

  public final TextView secondaryText;

  public final LoadingButton actionButton;

  public final TextView footerText;

  public final MaterialToolbar toolbar;

  private ActionScreenBinding(RelativeLayout root, TextView primaryText, TextView secondaryText,
      LoadingButton actionButton, TextView footerText, MaterialToolbar toolbar) {
    this.root = root;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.actionButton = actionButton;
    this.footerText = footerText;
    this.toolbar = toolbar;
  }

  public static ActionScreenBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return. id still holds the
    // id tried last, and that is the one that came back null. For example, if secondary_text is
    // absent, the block exits with id equal to R.id.secondary_text.
    missingId: {
      id = R.id.primary_text;
      TextView primaryText = ViewFinder.find(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = R.id.secondary_text;
      TextView secondaryText = ViewFinder.find(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      id = R.id.action_button;
      LoadingButton actionButton = ViewFinder.find(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.action_footer_text;
      TextView footerText = ViewFinder.find(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewFinder.find(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast to RelativeLayout runs only after all five lookups succeed. A missing child is
      // therefore reported before a root of the wrong type would raise ClassCastException.
      return new ActionScreenBinding((RelativeLayout) rootView, primaryText, secondaryText,
          actionButton, footerText, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
