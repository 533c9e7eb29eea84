/*
 * Hand-built view binding over the session detail layout. The constructor looks up each view once
 * by id and wraps every nested section in a small holder built from that section's own root.
 * Include keeps a section's root, and each subclass adds the child views it looks up inside that
 * root. DetailsContent and DetailsHeader go on to build ValidationBanner, HistoryItem and the
 * charging indicator from their own roots. bind is the only entry point, and callers then read
 * views as public final fields instead of by id.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;

import app.ui.binding.TimeHeaderBinding;
import io.parking.core.R;
import io.parking.core.ui.widgets.LoadingButton;
import io.parking.core.ui.widgets.details.DetailsView;
import io.parking.core.ui.widgets.payment.PaymentSelector;
import viewbinding.BindingHolder;

/** Binding of session_detail: the header (history summary or live time, action carousel), the details and the zone's info. */
public final class ViewHistoryDetailBinding implements BindingHolder {
  private final View root;
  public final MaterialToolbar toolbar;
  public final SwipeRefreshLayout swipeRefresh;
  public final NestedScrollView scrollView;
  public final LoadingButton parkHereAgainButton;
  public final DetailsContent detailsContent;
  public final DetailsHeader viewDetailsHeader;
  public final ZoneInfo zoneInfo;

  /**
   * Every lookup runs once, here. A plain view field keeps null when its id is absent, but each
   * nested section's id must exist, because its holder calls findViewById on that root.
   */
  private ViewHistoryDetailBinding(View root) {
    this.root = root;
    toolbar = root.findViewById(R.id.toolbar);
    swipeRefresh = root.findViewById(R.id.swipe_refresh);
    scrollView = root.findViewById(R.id.scroll_view);
    parkHereAgainButton = root.findViewById(R.id.park_here_again_button);
    detailsContent = new DetailsContent(root.findViewById(R.id.details_content));
    viewDetailsHeader = new DetailsHeader(root.findViewById(R.id.view_details_header));
    zoneInfo = new ZoneInfo(root.findViewById(R.id.zone_info));
  }

  /**
   * Wraps a view that is already inflated; nothing is inflated here.
   */
  public static ViewHistoryDetailBinding bind(View rootView) {
    return new ViewHistoryDetailBinding(rootView);
  }

  public View getRoot() {
    return root;
  }

  /** A part of the layout known by its root only. */
  public static class Include {
    private final View root;

    /**
     * Package-private, so only this binding creates section holders.
     */
    Include(View root) {
      this.root = root;
    }

    public View getRoot() {
      return root;
    }
  }

  /**
   * The body of the detail. Its lookups search only under details_content, so an id repeated
   * elsewhere in the layout cannot match.
   */
  public static final class DetailsContent extends Include {
    public final DetailsView detailsView;
    public final PaymentSelector paymentSelector;
    public final LinearLayout transactionsContainer;
    public final ValidationBanner validationBanner;

    DetailsContent(View root) {
      super(root);
      detailsView = root.findViewById(R.id.details_view);
      paymentSelector = root.findViewById(R.id.payment_selector);
      transactionsContainer = root.findViewById(R.id.transactions_container);
      validationBanner = new ValidationBanner(root.findViewById(R.id.validation_banner));
    }
  }

  /**
   * validateButton is typed as a plain View, so any widget under that id fits.
   */
  public static final class ValidationBanner extends Include {
    public final View validateButton;

    ValidationBanner(View root) {
      super(root);
      validateButton = root.findViewById(R.id.validate_button);
    }
  }

  /**
   * The header keeps both the history summary and the live time header, with the action carousel
   * below them.
   */
  public static final class DetailsHeader extends Include {
    public final HistoryItem historyItem;
    public final TimeHeaderBinding timeHeader;
    public final Include chargingIndicator;
    public final RecyclerView carousel;

    DetailsHeader(View root) {
      super(root);
      historyItem = new HistoryItem(root.findViewById(R.id.history_item));
      // The time header is bound through its own binding class from its root, instead of through
      // Include.
      timeHeader = TimeHeaderBinding.bind(root.findViewById(R.id.time_header));
      chargingIndicator = new Include(root.findViewById(R.id.charging_indicator));
      carousel = root.findViewById(R.id.carousel);
    }
  }

  /** A session's summary: price, duration, times, day, last update and place. */
  public static final class HistoryItem extends Include {
    public final TextView priceText;
    public final TextView durationText;
    public final TextView startTimeText;
    public final TextView dayText;
    public final TextView updatedText;
    public final TextView locationText;

    HistoryItem(View root) {
      super(root);
      priceText = root.findViewById(R.id.price_text);
      durationText = root.findViewById(R.id.duration_text);
      startTimeText = root.findViewById(R.id.start_time_text);
      dayText = root.findViewById(R.id.day_text);
      updatedText = root.findViewById(R.id.updated_text);
      locationText = root.findViewById(R.id.location_text);
    }
  }

  /**
   * The zone's info text, looked up inside zone_info only.
   */
  public static final class ZoneInfo extends Include {
    public final TextView zoneInfoText;

    ZoneInfo(View root) {
      super(root);
      zoneInfoText = root.findViewById(R.id.zone_info_text);
    }
  }
}
