/*
 * Binds a session summary header: a row with an icon and the session's date, day, time, price,
 * location and lot name. bind requires all eight children and checks them in declaration order, so
 * an exception always names the first one absent. The constructor only stores what bind found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import viewbinding.BindingHolder;
import viewbinding.ViewFinder;

public final class HeaderBinding implements BindingHolder {
  private final LinearLayout root;

  public final ConstraintLayout sessionRow;

  public final ImageView sessionIcon;

  public final TextView sessionDate;

  public final TextView sessionDay;

  public final TextView sessionTime;

  public final TextView sessionPrice;

  public final TextView sessionLocation;

  public final TextView sessionLotName;

  private HeaderBinding(LinearLayout root, ConstraintLayout sessionRow, ImageView sessionIcon,
      TextView sessionDate, TextView sessionDay, TextView sessionTime, TextView sessionPrice,
      TextView sessionLocation, TextView sessionLotName) {
    this.root = root;
    this.sessionRow = sessionRow;
    this.sessionIcon = sessionIcon;
    this.sessionDate = sessionDate;
    this.sessionDay = sessionDay;
    this.sessionTime = sessionTime;
    this.sessionPrice = sessionPrice;
    this.sessionLocation = sessionLocation;
    this.sessionLotName = sessionLotName;
  }

  public static HeaderBinding bind(View rootView) {
    int id;
    // Each step sets id before its lookup, so a break reports the right view. With session_price
    // missing, the checks for row, icon, date, day and time pass, id becomes R.id.session_price,
    // and location and lot name are never looked up. Reordering the steps changes which view is
    // reported when several are missing.
    missingId: {
      id = R.id.session_row;
      ConstraintLayout sessionRow = ViewFinder.find(rootView, id);
      if (sessionRow == null) {
        break missingId;
      }

      id = R.id.session_icon;
      ImageView sessionIcon = ViewFinder.find(rootView, id);
      if (sessionIcon == null) {
        break missingId;
      }

      id = R.id.session_date;
      TextView sessionDate = ViewFinder.find(rootView, id);
      if (sessionDate == null) {
        break missingId;
      }

      id = R.id.session_day;
      TextView sessionDay = ViewFinder.find(rootView, id);
      if (sessionDay == null) {
        break missingId;
      }

      id = R.id.session_time;
      TextView sessionTime = ViewFinder.find(rootView, id);
      if (sessionTime == null) {
        break missingId;
      }

      id = R.id.session_price;
      TextView sessionPrice = ViewFinder.find(rootView, id);
      if (sessionPrice == null) {
        break missingId;
      }

      id = R.id.session_location;
      TextView sessionLocation = ViewFinder.find(rootView, id);
      if (sessionLocation == null) {
        break missingId;
      }

      id = R.id.session_lot_name;
      TextView sessionLotName = ViewFinder.find(rootView, id);
      if (sessionLotName == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null; the root is cast to LinearLayout
      // last.
      return new HeaderBinding((LinearLayout) rootView, sessionRow, sessionIcon, sessionDate,
          sessionDay, sessionTime, sessionPrice, sessionLocation, sessionLotName);
    }
    // Shared failure path for every break in the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public LinearLayout getRoot() {
    return root;
  }
}
