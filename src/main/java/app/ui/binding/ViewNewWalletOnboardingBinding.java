/*
 * Gives the wallet onboarding screen typed access to its views: bind looks each one up from the
 * root once. The fee text and change button are looked up inside the action panel's view and
 * grouped in ActionPanel.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import io.parking.core.ui.widgets.LoadingButton;
import io.parking.core.ui.widgets.payment.PaymentSelector;
import viewbinding.BindingHolder;

/** Binding of view_new_wallet_onboarding: Continue (loading while offers load), the reload amount panel, the payment selector. */
public final class ViewNewWalletOnboardingBinding implements BindingHolder {
  public final View root;
  public final LoadingButton loadingState;
  public final ActionPanel actionPanel;
  public final PaymentSelector paymentSelector;
  public final TextView walletInfoText;

  private ViewNewWalletOnboardingBinding(View root) {
    this.root = root;
    loadingState = root.findViewById(R.id.btn_confirm_button);
    actionPanel = new ActionPanel(root.findViewById(R.id.action_panel));
    paymentSelector = root.findViewById(R.id.payment);
    walletInfoText = root.findViewById(R.id.wallet_info_text);
  }

  public static ViewNewWalletOnboardingBinding bind(View root) {
    return new ViewNewWalletOnboardingBinding(root);
  }

  public static final class ActionPanel {
    public final TextView feeText;
    public final View changeButton;

    /**
     * Searches only under the action panel view it is given, so the same IDs elsewhere in the
     * layout are not picked up.
     */
    ActionPanel(View root) {
      feeText = root.findViewById(R.id.fee_text);
      changeButton = root.findViewById(R.id.change_button);
    }
  }
}
