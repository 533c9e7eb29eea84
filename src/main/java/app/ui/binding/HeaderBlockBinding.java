/*
 * Binds a header block with a message, a filter button, a loading spinner for suggestions, and a
 * failure state with its own message and retry text. bind looks up six required children in order
 * and throws on the first missing one, so once a binding is built every field is non-null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

public final class HeaderBlockBinding implements BindingHolder {
  private final LinearLayout root;

  public final TextView headerMessage;

  public final Button filterButton;

  public final ProgressBar suggestionLoadingView;

  public final ConstraintLayout failureEmptyState;

  public final TextView messageText;

  public final TextView retryView;

  private HeaderBlockBinding(LinearLayout root, TextView headerMessage, Button filterButton,
      ProgressBar suggestionLoadingView, ConstraintLayout failureEmptyState, TextView messageText,
      TextView retryView) {
    this.root = root;
    this.headerMessage = headerMessage;
    this.filterButton = filterButton;
    this.suggestionLoadingView = suggestionLoadingView;
    this.failureEmptyState = failureEmptyState;
    this.messageText = messageText;
    this.retryView = retryView;
  }

  public static HeaderBlockBinding bind(View rootView) {
    int id;
    // Any null lookup exits the block by break and leaves id at the failing view. If
    // header_message and filter_button exist but suggestion_loading_view does not, the exception
    // names suggestion_loading_view and the remaining three lookups are skipped.
    missingId: {
      id = R.id.header_message;
      TextView headerMessage = ViewFinder.find(rootView, id);
      if (headerMessage == null) {
        break missingId;
      }

      id = R.id.filter_button;
      Button filterButton = ViewFinder.find(rootView, id);
      if (filterButton == null) {
        break missingId;
      }

      id = R.id.suggestion_loading_view;
      ProgressBar suggestionLoadingView = ViewFinder.find(rootView, id);
      if (suggestionLoadingView == null) {
        break missingId;
      }

      // failureEmptyState is checked as a required view of its own, before the two texts that
      // follow it; all three must exist for bind to succeed.
      id = R.id.failure_empty_state;
      ConstraintLayout failureEmptyState = ViewFinder.find(rootView, id);
      if (failureEmptyState == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = ViewFinder.find(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.retry_view;
      TextView retryView = ViewFinder.find(rootView, id);
      if (retryView == null) {
        break missingId;
      }

      return new HeaderBlockBinding((LinearLayout) rootView, headerMessage, filterButton,
          suggestionLoadingView, failureEmptyState, messageText, retryView);
    }
    // Converts the id left by the break into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public LinearLayout getRoot() {
    return root;
  }
}
