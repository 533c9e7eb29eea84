/*
 * Binds the wallet edit screen from an existing root. It looks up the toolbar, title, selectors
 * and reload button once. It wraps the wallet card and the reload amount selector in the nested
 * WalletCard and ReloadAmountSelector holders, so their inner views are reached through them. No
 * lookup is checked for null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;

import io.parking.core.ui.widgets.LoadingButton;
import io.parking.core.ui.widgets.payment.PaymentSelector;
import io.parking.core.ui.widgets.payment.PaymentSelectorAutoReload;
import viewbinding.BindingHolder;

/** Binding of wallet_edit_screen: the wallet card, the reload amount, the payment and auto-reload selectors, Reload now. */
public final class ViewEditWalletBinding implements BindingHolder {
  public final View root;
  public final MaterialToolbar toolbar;
  public final TextView screenTitle;
  public final WalletCard walletCard;
  public final ReloadAmountSelector reloadAmountSelector;
  public final PaymentSelector paymentSelector;
  public final PaymentSelectorAutoReload autoReloadPaymentSelector;
  public final LoadingButton reloadButton;

  private ViewEditWalletBinding(View root) {
    this.root = root;
    toolbar = root.findViewById(R.id.toolbar);
    screenTitle = root.findViewById(R.id.screen_title);
    // The wallet card container must exist: WalletCard calls findViewById on it, so a missing
    // wallet_card throws NullPointerException here. The same holds for reload_amount_selector on
    // the next line.
    walletCard = new WalletCard(root.findViewById(R.id.wallet_card));
    reloadAmountSelector = new ReloadAmountSelector(root.findViewById(R.id.reload_amount_selector));
    paymentSelector = root.findViewById(R.id.payment_selector);
    autoReloadPaymentSelector = root.findViewById(R.id.auto_reload_payment_selector);
    reloadButton = root.findViewById(R.id.reload_button);
  }

  public static ViewEditWalletBinding bind(View root) {
    return new ViewEditWalletBinding(root);
  }

  /**
   * Holds the card's name, balance, background, method icon and method label, all found under the
   * card view and not under the screen root.
   */
  public static final class WalletCard {
    public final TextView walletName;
    public final TextView walletBalance;
    public final ImageView cardBackground;
    public final ImageView paymentMethodIcon;
    public final TextView paymentMethodLabel;

    WalletCard(View root) {
      walletName = root.findViewById(R.id.wallet_card_name);
      walletBalance = root.findViewById(R.id.wallet_card_balance);
      cardBackground = root.findViewById(R.id.wallet_card_background);
      paymentMethodIcon = root.findViewById(R.id.wallet_card_method_icon);
      paymentMethodLabel = root.findViewById(R.id.wallet_card_method_label);
    }
  }

  /**
   * Keeps its container as root, as well as the amount_value text found inside it.
   */
  public static final class ReloadAmountSelector {
    public final View root;
    public final TextView amountValue;

    ReloadAmountSelector(View root) {
      this.root = root;
      amountValue = root.findViewById(R.id.amount_value);
    }
  }
}
