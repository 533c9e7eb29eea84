package app.wallet.payment

import util.formatCurrency
import payment.session.BaseSessionConfirmController
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import app.fundwallet.BasePaymentFragment
import app.fundwallet.WalletPagerAdapter.WalletItem
import payment.PaymentMethod
import paymentmethods.CardPaymentMethod
import paymentmethods.GooglePayPaymentMethod
import paymentmethods.PaypalPaymentMethod
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.material.appbar.CollapsingToolbarLayout
import messages.UiMessage
import io.parking.core.R
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.quote.Quote
import io.parking.core.data.wallet.Offer
import io.parking.core.data.wallet.Wallet
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class WalletFragment(args: Bundle) : BasePaymentFragment(args) {
  companion object FACTORY {
    fun createInstance(): WalletFragment {
      val args = Bundle()
      return WalletFragment(args)
    }
  }
  private var offers: List<Offer>? = null
  private lateinit var loading: ProgressBar
  private lateinit var fundWalletContainer: LinearLayout
  private lateinit var appBar: View
  /**
   * Does nothing if the view, the selected method or the wallet item is missing.
   */
  override fun getSubmitListener() = submitListener

  private val submitListener = View.OnClickListener { _ ->
    val rootView = view
    val paymentMethod = viewModel.getSelectedPaymentItem().value
    val item = paymentSharedViewModel.selectedWalletItem

    if (rootView != null && paymentMethod != null && item != null) {
      if (paymentSelector.getPaymentItem() == null) {
        // Falls back to a literal message when the fragment has no resources.
        val message = resources?.getString(R.string
          .select_payment_type) ?: "Please select a valid payment type to continue"

        showMessage(UiMessage.fromText(message))
      } else {
        handlePaymentAction(rootView, paymentMethod, item)
      }
    }
  }

  override val screenName: String
    get() = "purchase_wallet"

  /**
   * Drives the loading spinner and the outcome of every fundWallet call.
   */
  private val walletObserver = Observer<Resource<Wallet>> { resource ->
    when(resource.status) {
      Status.SUCCESS -> {
        val rootView = view
        val data = resource.data

        // A success without data or a view leaves the spinner showing.
        if (rootView != null && data != null) {
          loading.visibility = View.GONE
          showWalletBalance(rootView, data)
        }
      }
      Status.ERROR -> {
        loading.visibility = View.GONE
        // Flags the failure on the shared model before the dialog closes.
        purchaseWalletSharedViewModel.fundingFailed.value = true
        close()
      }
      Status.LOADING -> {
        loading.visibility = View.VISIBLE
      }
      else -> {}
    }
  }

  private fun showWalletBalance(view: View, wallet: Wallet) {
    val separator = view.findViewById<View>(R.id.separator)
    val walletBalance = view.findViewById<TextView>(R.id.text_wallet_balance)

    separator.visibility = View.VISIBLE
    walletBalance.visibility = View.VISIBLE

    val balance = wallet.balance
    val balanceString = balance.formatCurrency(wallet.offer.currency, activity as Context)

    view.findViewById<TextView>(R.id.text_view_balance).text = balanceString
    walletBalance.text = resources?.getString(R.string.wallet_balance_fund_wallet, balanceString)

    // The funded flag is set only when the screen was opened from the checkout card list.
    if(args.getBoolean("FROM_CHECKOUT_CARD_LIST")) {
      paymentSharedViewModel.setWalletFunded(true)
    }

    // Keeps the new balance on screen for 2000 ms before the dialog closes, unless it was left meanwhile.
    Handler(Looper.getMainLooper()).postDelayed(
      Runnable { if (!isBeingDestroyed) close() }, 2000)
  }

  private fun handlePaymentAction(view: View, paymentItem: PaymentMethod, walletItem: WalletItem) {
    when(paymentItem) {
      is GooglePayPaymentMethod -> {
        // Google Pay charges walletItem's amount, in its offer's currency and cards. Nothing
        // happens if no loaded offer has walletItem's id.
        val offer = offers?.firstOrNull { it.id == walletItem.id }

        if (offer != null) {
          val acceptedCards = offer.acceptedCards
          val amount = walletItem.amount
          val currencyCode = offer.currency
          // Locale.ROOT keeps uppercasing independent of the device locale.
          val merchantCountryCode = preferences.getCountryCode().uppercase(Locale.ROOT)

          requestGooglePay(amount, currencyCode, merchantCountryCode, acceptedCards)
        }
      }
      is CardPaymentMethod -> {
        showProcessingState()

        viewModel.createWallet(walletItem.id, paymentItem, walletItem.amount, walletItem.amount)
          .observe(this, walletObserver)
      }
      is PaypalPaymentMethod -> {
        // An account id of 0 is treated as no account, so the add-payment-method screen opens
        // instead.
        if(paymentItem.accountId != 0L) {
          showProcessingState()

          viewModel.createWallet(walletItem.id, paymentItem, walletItem.amount, walletItem.amount)
            .observe(this, walletObserver)
        } else {
          navigationHandler.showAddPaymentMethod(router, null, true, true, false, true)
        }
      }
      else -> {
        // Any other method type clears the payment state and closes the dialog.
        clearPayment()
        close()
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    when(requestCode) {
      // Other request codes are passed to super only.
      111 -> {
        when (resultCode) {
          Activity.RESULT_OK -> {
            data?.let { intent ->
              try {
                val paymentData = PaymentData.getFromIntent(intent)
                val paymentJson = paymentData?.toJson()

                if (paymentJson != null) {
                  // Reads paymentMethodData.tokenizationData.token from the Google Pay result. A
                  // missing key throws JSONException, which is caught below.
                  val paymentInfo = JSONObject(paymentJson)
                  val paymentMethodData = paymentInfo.getJSONObject("paymentMethodData")
                  val tokenizationData = paymentMethodData.getJSONObject("tokenizationData")
                  val token = tokenizationData.getString("token")

                  // Funding starts only after the token has been added; a failed or cancelled
                  // submission shows the payment error instead. It uses paymentMethod() from the
                  // shared model, not viewModel's selection.
                  paymentSharedViewModel.addGooglePayToken(token).invokeOnCompletion { error ->
                    if (error != null) return@invokeOnCompletion showError(BaseSessionConfirmController.SessionErrorType.PAYMENT_FAILED.errorString)
                    val v = view
                    val paymentItem = paymentSharedViewModel.paymentMethod.value
                    val walletItem = paymentSharedViewModel.selectedWalletItem

                    if (v != null && paymentItem != null && walletItem != null) {
                      showProcessingState()

                      viewModel.createWallet(walletItem.id, paymentItem, walletItem.amount, walletItem.amount)
                        .observe(this, walletObserver)
                    }
                  }
                }
              } catch(ex: JSONException) {
                showError(BaseSessionConfirmController.SessionErrorType.PAYMENT_FAILED.errorString)
              }
            }
          }
          // Cancellation and other result codes leave the screen unchanged.
          AutoResolveHelper.RESULT_ERROR -> {
            showError(BaseSessionConfirmController.SessionErrorType.PAYMENT_FAILED.errorString)
          }
        }
      }
    }
  }

  override fun onViewCreated(view: View) {
    super.onViewCreated(view)

    loading = view.findViewById(R.id.loading_view)
    fundWalletContainer = view.findViewById(R.id.fund_wallet_container)
    paymentSelector = view.findViewById(R.id.payment_selector)
    confirmButton = view.findViewById(R.id.button_confirm)
    appBar = view.findViewById(R.id.app_bar)

    appBar.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).title = ""

    paymentSelector.findViewById<TextView>(R.id.payment_list_offer_title).text = getString(R.string.select_payment)
  }

  override fun observePayments(
    view: View,
    quote: Quote?,
    walletItems: List<WalletItem>
  ) {
    // walletItems must not be empty. offer is null if offers are not loaded yet or no id matches.
    val offer = offers?.firstOrNull { it.id == walletItems[0].id }
    val currentPayment = paymentSharedViewModel.paymentMethod.value

    if (currentPayment != null) {
      paymentSelector.setPaymentItem(currentPayment)
    } else {
      // With no method chosen, the first default card is preselected.
      viewModel.getCards(true).observe(this, Observer {
        when (it.status) {
          Status.SUCCESS -> {
            val cards = it.data
              ?.filter { card -> card.isDefault() == true }
              ?.toCollection(ArrayList())

            val validCards = offer
              ?.let { offer ->
                cards
                  ?.filter { card -> offer.acceptedCards.contains(card.type.uppercase()) }
                  ?.toCollection(ArrayList())
              }

            val initialCard = (validCards ?: cards)?.firstOrNull()

            if (initialCard != null) {
              val paymentMethod = CardPaymentMethod(initialCard)

              paymentSelector.setPaymentItem(paymentMethod)
              viewModel.setSelectedPaymentItem(paymentMethod)
            }
          }
          else -> {}
        }
      })
    }

    paymentSelector.setOnClickListener {
      navigationHandler
        .showPaymentSelection(
          router,
          this,
          selectedPaymentMethod = paymentSharedViewModel.paymentMethod.value,
          allowedPaymentMethods = offer?.paymentMethods
        )
    }
  }

  override fun loadWallets(callback: (walletItems: List<WalletItem>?, quote: Quote?) -> Unit) {
    viewModel.loadOffers().observe(this, Observer {
      when (it.status) {
        Status.SUCCESS -> {
          confirmButton.setLoading(false)

          // Cached for the Google Pay branch and for bindWalletObservers.
          offers = it.data
          val walletItems = it.data?.map { offer ->
            WalletItem(
              offer.id,
              "OFFER",
              offer.currency,
              null,
              offer.initialCharge.fee,
              offer.name,
              null,
              null
            )
          }

          callback(walletItems, null)
        }

        Status.ERROR -> {
          confirmButton.setLoading(false)
          // On failure the callback gets nulls for both items and quote.
          callback(null, null)
        }

        Status.LOADING -> {
          confirmButton.setLoading(true)
        }

        else -> {}
      }
    })
  }

  /**
   * This screen shows no wallet list.
   */
  override fun bindWalletList(view: View, walletItems: List<WalletItem>) {}

  /**
   * payWith is not used here.
   */
  override fun bindWalletItem(view: View, currencyCode: String, payWith: Float?, amount: Float) {
    fundWalletContainer.visibility = View.VISIBLE

    val walletBalanceAmount = amount.formatCurrency(currencyCode, activity as Context)
    val walletBalanceString = resources?.getString(R.string.wallet_balance_confirmation, walletBalanceAmount)

    view.findViewById<TextView>(R.id.text_wallet_balance).text = walletBalanceAmount
    view.findViewById<TextView>(R.id.text_wallet_balance_string).text = walletBalanceString

    view.findViewById<TextView>(R.id.fund_wallet_string).text = resources?.getString(R.string.fund_wallet)
    confirmButton.getButton()?.text = resources?.getString(R.string.confirm_amount)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
    val view = inflater.inflate(R.layout.dialog_fragment_wallet, container, false)
    return view
  }

  private fun showProcessingState() {
    confirmButton.setLoading(true)
    paymentSelector.visibility = View.GONE
    // INVISIBLE keeps the button's layout space, unlike the GONE views around it.
    confirmButton.visibility = View.INVISIBLE
    appBar.visibility = View.INVISIBLE
    fundWalletContainer.visibility = View.GONE
  }
}
