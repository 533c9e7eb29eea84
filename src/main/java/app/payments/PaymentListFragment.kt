/*
 * Shows the user's saved cards, wallets, PayPal and Google Pay entries as a Conductor controller,
 * and routes each tap either to a details screen or into activity-scoped shared view models before
 * closing. injectDependencies subscribes to PaymentListViewModel.state and to the shared
 * card-added flag. onViewCreated then builds the adapter and recycler, binds any cached state or
 * reloads it, and wires the toolbar. Each ListState that arrives goes through onStateChanged,
 * which either binds data into the adapter or switches StatusViews. The Bundle flags written by
 * newInstance decide both what the adapter shows and which flow a selection feeds.
 */
package app.payments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import payment.PaymentMethod
import paymentmethods.CardPaymentMethod
import paymentmethods.GooglePayPaymentMethod
import paymentmethods.PaypalPaymentMethod

import di.Injector

import navigation.MainNavigationEventHandler

import payment.session.PaymentEvent
import payment.session.PaymentSharedViewModel

import base.PaymentBaseController

import app.ui.binding.PaymentListBinding

import app.ui.dialogs.ListBottomSheet

import app.session.ui.addDisposable
import app.ui.extensions.setVisible

import viewbinding.viewBinding

import app.wallet.SharedEditWalletViewModel

import com.bluelinelabs.conductor.Controller
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.appbar.MaterialToolbar

import io.parking.core.R
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.wallet.Wallet
import io.parking.core.ui.widgets.EmptyViewRecyclerView
import io.parking.core.ui.widgets.StatusViews

import java.util.Locale
import javax.inject.Inject

open class PaymentListFragment (args: Bundle) : PaymentBaseController(args), StatusViews.RefreshHandler {

    init {
        // With RETAIN_DETACH, Conductor keeps the view when the controller is detached, so the
        // binding and adapter survive while another controller is pushed on top.
        retainViewMode = Controller.RetainViewMode.RETAIN_DETACH
    }
     @Inject lateinit var viewModel: PaymentListViewModel
     @Inject lateinit var navigationHandler: MainNavigationEventHandler
     @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
     /**
      * Activity-scoped, so the add-card screen and this list share one instance; its newCardAdded
      * flag tells this list to reload.
      */
     private lateinit var cardListSharedViewModel: CardListSharedViewModel
     /**
      * Activity-scoped and built with the injected factory; it receives the chosen card during
      * onboarding and the in-payment-flow flag on exit.
      */
     private lateinit var paymentSharedViewModel: PaymentSharedViewModel

     /**
      * Bound to the controller's current view, so it is only usable between view creation and
      * destruction.
      */
     private val paymentListBinding by viewBinding(PaymentListBinding::bind)
     /**
      * Assigned in onViewCreated, not in injectDependencies, so the toolbar and selection handlers
      * that read it must not run before the view exists.
      */
     private lateinit var sharedEditWalletViewModel: SharedEditWalletViewModel

     /**
      * Held as fields so the same observer instances are registered with the LiveData sources.
      */
     private val stateObserver = Observer<PaymentListViewModel.ListState> { onStateChanged(it) }
     private val cardListObserver = Observer<Boolean> { onCardListChanged(it) }
     /**
      * Replaced by setUpAdapter on every onViewCreated, so each new view gets a fresh adapter.
      */
     lateinit var adapter: PaymentAdapter
     lateinit var recyclerView: EmptyViewRecyclerView
     override val screenName = "payments"

    companion object {
         /**
          * Nullable flags are written only when non-null. A null leaves the key absent, which
          * getBoolean reads as false, so null behaves the same as false. The options are copied
          * into an ArrayList because putStringArrayList only accepts that type.
          */
         fun newInstance(
             setupProfileScreenDuringOnboarding: Boolean = false,
             fromEditWallet: Boolean = false,
             fromManageWallet: Boolean? = false,
             fromEditAutoReloadWallet: Boolean? = false,
             selectedMethod: PaymentMethod?,
             offerPaymentOptions: List<String>? = null,
             disableGooglePay: Boolean = false
         ): PaymentListFragment {
             val args = Bundle()
             args.putBoolean("SETUP_PROFILE_SCREEN_DURING_ONBOARDING", setupProfileScreenDuringOnboarding)
             args.putBoolean("FROM_EDIT_WALLET", fromEditWallet)
             args.putBoolean("DISABLE_GOOGLE_PAY", disableGooglePay)
             fromManageWallet?.let {
                 args.putBoolean("KEY_FROM_MANAGE_WALLET", it) }
             fromEditAutoReloadWallet?.let {
                 args.putBoolean("KEY_FROM_EDIT_AUTO_RELOAD_WALLET", it) }
             args.putParcelable("SELECTED_METHOD", selectedMethod)
             offerPaymentOptions?.let {
                 args.putStringArrayList("OFFER_PAYMENT_OPTIONS", ArrayList(it))
             }
             return PaymentListFragment(args)
         }
    }

    /**
     * The flag is reset after reloading, so a re-delivered true from the LiveData does not trigger
     * a second reload.
     */
    private fun onCardListChanged(newCardWasAdded: Boolean){
        if (newCardWasAdded) {
            onRetry()
            cardListSharedViewModel.newCardAdded.value = false
        }
    }

    /**
     * Maps the lowercase option ids from the Bundle to display labels, with case-sensitive
     * matching. For example, ["credit_card", "googlepay", "paypal"] gives [card label, PayPal
     * label]. "googlepay" is dropped because Google Pay is offered through setGooglePayOffered,
     * and "Credit_Card" would also be dropped. A missing list gives an empty result.
     */
    private fun getOfferedPaymentLabels() : List<String> {
        val options = args.getStringArrayList("OFFER_PAYMENT_OPTIONS")
        return if (options != null) {
            options.mapNotNull {
                when (it) {
                    Locale.ROOT.let { "CREDIT_CARD".lowercase(it) } -> getString(R.string.paymentmethods_id_card)
                    Locale.ROOT.let { "PAYPAL".lowercase(it) } -> getString(R.string.pay_pal_id)
                    else -> null
                }
            }.toList()
        } else {
            emptyList()
        }
    }

    /**
     * The labels built by getOfferedPaymentLabels also serve as keys here, so both methods must
     * use the same string resources. Any other string navigates nowhere.
     */
    private fun navigatePaymentOption(option: String){
        when(option){
            getString(R.string.paymentmethods_id_card) -> {
                navigationHandler.openAddCard(router, popOnComplete = true, fromPaymentList = true)
            }
            getString(R.string.pay_pal_id) -> {
                navigationHandler.openAddPaypal(
                    router,
                    popOnComplete = true,
                    fromEditWallet = false,
                    fromOnboarding = false,
                    fromCheckout = false
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup
    ): View {
        return inflater.inflate(R.layout.fragment_payment_list, container, false)
    }

    /**
     * Injector.inject must run first, because viewModel is lateinit and is observed right after.
     * Both shared view models throw if the controller has no activity.
     */
    override fun injectDependencies() {
        super.injectDependencies()

        Injector.inject(this)
        viewModel.state.observe(this, stateObserver)
        cardListSharedViewModel = activity?.let {
            ViewModelProvider(it as FragmentActivity)[CardListSharedViewModel::class.java]
        } ?: throw Exception("Invalid Activity")
        paymentSharedViewModel = activity?.let {
            ViewModelProvider(it as FragmentActivity, viewModelFactory)[PaymentSharedViewModel::class.java]
        } ?: throw Exception("Invalid Activity")
        cardListSharedViewModel.newCardAdded.observe(this, cardListObserver)
        with(viewModel) {
            // Google Pay is offered only when the option list contains exactly "googlepay". For
            // example, ["GooglePay"] or a missing list gives false.
            val showGooglePayOption = args.getStringArrayList("OFFER_PAYMENT_OPTIONS")
                ?.any { it == Locale.ROOT.let { "GOOGLEPAY".lowercase(it) } } ?: false
            setGooglePayOffered(showGooglePayOption)
        }
    }

    override fun setupToolbar(toolbar: MaterialToolbar) {
        super.setupToolbar(toolbar)

        setUpToolbar(toolbar)
    }


    /**
     * initViews must come before refreshData, because bindPaymentData writes to recyclerView and
     * adapter, which initViews creates.
     */
    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        initViews(paymentListBinding)

        refreshData()

        val collapsingTB = view.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        collapsingTB?.let {
            if (args.getBoolean("FROM_EDIT_WALLET")) {
                it.title = activity?.getString(R.string.edit_payment_method)
            } else {
                it.title = activity?.getString(R.string.payment_methods)
            }
        }

        sharedEditWalletViewModel = activity?.let {
            ViewModelProvider(it as FragmentActivity)[SharedEditWalletViewModel::class.java]
        } ?: throw Exception("Invalid Activity")

        // When returning from the edit-wallet or onboarding flows with a method already chosen,
        // the shared view model is told the method changed, so the caller refreshes.
        if (args.getBoolean("FROM_EDIT_WALLET") || args.getBoolean("SETUP_PROFILE_SCREEN_DURING_ONBOARDING")) {
            if (sharedEditWalletViewModel.selectedPaymentMethod != null) {
                sharedEditWalletViewModel.setPaymentMethodChanged(true)
            }
        }

        // Does the same for the auto-reload method when this list was opened from auto-reload
        // editing.
        if (args.getBoolean("KEY_FROM_EDIT_AUTO_RELOAD_WALLET")) {
            if (sharedEditWalletViewModel.selectedAutoReloadMethod != null) {
                sharedEditWalletViewModel.setAutoReloadChanged(true)
            }
        }

        // This runs after refreshData, so if cached data was bound with at least one item, the app
        // bar stays visible. If the bound lists were all empty, it is hidden again.
        paymentListBinding.appBar.appBarLayout.apply {
            // Hidden until there is data: bindPaymentData shows it once the methods are
            // bound.
            setVisible(adapter.totalItemCount > 0)
        }

        // The toolbar is wired last, after sharedEditWalletViewModel is assigned, because its
        // navigation listener reads that field.
        paymentListBinding.appBar.toolbar.apply {
            setupToolbar(this)
        }
    }

    private fun initViews(binding: PaymentListBinding) {
        setUpAdapter()
        setUpRecycler(binding)
    }

    /**
     * StatusViews acts as the recycler's empty view, and checkIfEmpty applies that state
     * immediately instead of waiting for the first data change. StatusViews also calls back into
     * onRetry as the refresh handler.
     */
    private fun setUpRecycler(binding: PaymentListBinding) {
        recyclerView = binding.recycler

        recyclerView.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@PaymentListFragment.adapter
            emptyView = binding.statusViews
            checkIfEmpty()
        }

        binding.statusViews.setRefreshHandler(this)
    }


    /**
     * The add action chooses how to add a method from the offered labels. With two or more, a
     * bottom sheet lists them. With exactly one, it navigates straight to that one, so ["paypal"]
     * opens add-PayPal. With none, it defaults to add-card.
     */
    private fun setUpToolbar(toolbar: MaterialToolbar) {


        toolbar.inflateMenu(R.menu.top_menu)
        toolbar.menu.findItem(R.id.action_add_payment).icon?.setTint(
            ContextCompat.getColor(activity as Context, R.color.purple_800))

        toolbar.setOnMenuItemClickListener {
            when(it.itemId) {
                R.id.action_add_payment -> {
                    val options = getOfferedPaymentLabels()
                    if(options.size > 1) {
                        val optionsSheet = ListBottomSheet(activity as Context).apply {
                            setTitle(null)
                            setItems(options)
                            // The selected index is turned back into its label, and
                            // navigatePaymentOption dispatches on that label.
                            setOnItemSelectedListener { _, index ->
                                navigatePaymentOption(getItems()[index])
                            }
                        }
                        optionsSheet.getDialog().show()
                    } else {
                        val option = options.firstOrNull()
                        navigatePaymentOption(option ?: getString(R.string.paymentmethods_id_card))
                    }

                    true
                }
                else -> super.onOptionsItemSelected(it)
            }
        }

        // Every branch clears the in-payment-flow flag and closes. The auto-reload flag is checked
        // before the manage-wallet flag, so it takes precedence when both are set. The
        // manage-wallet branch re-selects the method already held and marks it changed, so
        // observers of the shared view model receive it again.
        toolbar.setNavigationOnClickListener {
            val isFromEditAutoReload = args.getBoolean("KEY_FROM_EDIT_AUTO_RELOAD_WALLET")
            if (isFromEditAutoReload) {
                sharedEditWalletViewModel.setAutoReloadChanged(true)
                paymentSharedViewModel.setInPaymentFlow(false)
                close()
            } else {
                if (args.getBoolean("KEY_FROM_MANAGE_WALLET")) {
                    sharedEditWalletViewModel.selectPaymentMethod(sharedEditWalletViewModel.selectedPaymentMethod)
                    sharedEditWalletViewModel.setPaymentMethodChanged(true)
                    paymentSharedViewModel.setInPaymentFlow(false)
                    close()
                } else {
                    paymentSharedViewModel.setInPaymentFlow(false)
                    close()
                }
            }
        }
    }

    /**
     * Each selection is routed by its type and the Bundle flags. For a card, the order is
     * auto-reload, then edit-wallet, then onboarding, and otherwise card details. In the
     * manage-wallet case the screen does not close at once. The chosen method is first saved to
     * the first loaded wallet, and observeWalletRecharge closes the screen afterward; with no
     * wallet loaded, nothing further happens and the screen stays open.
     */
    open fun setUpAdapter() {
        adapter = PaymentAdapter(
            activity as Context,
            args.getParcelable("SELECTED_METHOD"))

        with(disposables) {
            adapter.selections.subscribe {
                when (it.type) {
                    PaymentEvent.PaymentSelection.SelectionType.CARD -> {
                        // The first wallet in the last loaded state is treated as the one whose
                        // payment method gets updated.
                        val defaultWallet =  viewModel.state.value?.wallets?.data?.firstOrNull()
                        if (args.getBoolean("KEY_FROM_EDIT_AUTO_RELOAD_WALLET")) {
                            sharedEditWalletViewModel.selectAutoReloadMethod(CardPaymentMethod(it.payload as Card))
                            sharedEditWalletViewModel.setAutoReloadChanged(true)
                            close()
                        } else if (args.getBoolean("FROM_EDIT_WALLET")) {
                            sharedEditWalletViewModel.selectPaymentMethod(CardPaymentMethod(it.payload as Card))
                            sharedEditWalletViewModel.setPaymentMethodChanged(true)

                            if (args.getBoolean("KEY_FROM_MANAGE_WALLET")) {
                                defaultWallet?.let { observeWalletRecharge(defaultWallet, sharedEditWalletViewModel.selectedPaymentMethod) }
                            } else {
                                close()
                            }
                        } else if (args.getBoolean("SETUP_PROFILE_SCREEN_DURING_ONBOARDING")) {
                            paymentSharedViewModel.selectPaymentMethod(CardPaymentMethod(it.payload as Card))
                            paymentSharedViewModel.selectCard(it.payload as Card)
                            close()
                        } else {
                            navigationHandler.openCardDetails(router, ((it.payload as Card).id))
                        }
                    }
                    // A wallet tap always opens wallet details, whatever flags are set.
                    PaymentEvent.PaymentSelection.SelectionType.WALLET -> {
                        val wallet = it.payload as Wallet
                        navigationHandler.openWalletDetails(router, wallet.id)
                    }
                    // The PayPal payload is a Long. Unlike the card branch, there is no
                    // auto-reload case, and outside the edit-wallet flow it opens PayPal details.
                    PaymentEvent.PaymentSelection.SelectionType.PAYPAL -> {
                        val defaultWallet =  viewModel.state.value?.wallets?.data?.firstOrNull()
                        if (args.getBoolean("FROM_EDIT_WALLET")) {
                            sharedEditWalletViewModel.selectPaymentMethod(PaypalPaymentMethod(it.payload as Long))
                            sharedEditWalletViewModel.setPaymentMethodChanged(true)

                            if (args.getBoolean("KEY_FROM_MANAGE_WALLET")) {
                                defaultWallet?.let { observeWalletRecharge(defaultWallet, sharedEditWalletViewModel.selectedPaymentMethod) }
                            } else {
                                close()
                            }
                        } else {
                            navigationHandler.openPaypalDetails(router)
                        }

                    }
                    // Google Pay taps only act in the edit-wallet flow; otherwise they are
                    // ignored.
                    PaymentEvent.PaymentSelection.SelectionType.GOOGLEPAY -> {
                        if (args.getBoolean("FROM_EDIT_WALLET")) {
                            sharedEditWalletViewModel.selectPaymentMethod(GooglePayPaymentMethod("1"))
                            sharedEditWalletViewModel.setPaymentMethodChanged(true)
                            if (args.getBoolean("KEY_FROM_MANAGE_WALLET")) {
                                viewModel.state.value?.wallets?.data?.firstOrNull()?.let {
                                    observeWalletRecharge(it, sharedEditWalletViewModel.selectedPaymentMethod)
                                }
                            } else {
                                close()
                            }
                        }
                    } else -> {}
                }
            }
                .also { addDisposable(it) }
        }
    }

    /**
     * Starts all three loads. Their results arrive through stateObserver and onStateChanged rather
     * than being returned here.
     */
    override fun onRetry() {
        with(viewModel) {
            loadCards()
            loadWallets()
            loadUser()
        }
    }


    /**
     * Only the payment method is replaced; the wallet's autoRecharge and rechargeAmount are sent
     * back unchanged. A null method does nothing. After a successful update, the wallet list is
     * refetched with the flag set to true, and the screen closes once that refetch succeeds or
     * fails. Loading states are ignored, so the screen stays open until a final status arrives.
     */
    private fun observeWalletRecharge(selectedWallet: Wallet, paymentMethod: PaymentMethod?) {
        paymentMethod?.let { method ->
            viewModel.updateWallet(
                selectedWallet.id,
                method,
                selectedWallet.autoRecharge,
                selectedWallet.rechargeAmount
            ).also {
                it.observe(this@PaymentListFragment,
                    Observer<Resource<Wallet>> {
                        when (it.status) {
                            Status.SUCCESS -> {
                                viewModel.walletRepository.getWallets(true)
                                    .observe(this, Observer<Resource<List<Wallet>>> {
                                        when (it.status) {
                                            Status.SUCCESS, Status.ERROR -> {
                                                // The onboarding flags are only set when
                                                // fromOnboarding holds true; a null or false value
                                                // just closes.
                                                paymentSharedViewModel.fromOnboarding.value?.let { isFromOnboarding ->
                                                    if(isFromOnboarding){
                                                        paymentSharedViewModel.setWalletUpdated(true)
                                                        paymentSharedViewModel.setInPaymentFlow(false)
                                                    }
                                                }
                                                close()
                                            }
                                            else -> {}
                                        }
                                    })
                            }
                            // A failed update shows the general error and still closes, without
                            // refetching wallets.
                            Status.ERROR -> {
                                showError(R.string.general_error_title)
                                close()
                            }
                            else -> {
                            }
                        }
                    })
            }
        }
    }

    /**
     * A retained view can bind the data already in state without a new request. A reload happens
     * when cards or wallets last failed, or when any of the four pieces is still missing. A
     * user-load error on its own does not count as a failure here.
     */
    private fun refreshData() {
        if (isLoadFailed()) {
            onRetry()
        } else {
            val cardState = viewModel.state.value?.cards?.data
            val walletState = viewModel.state.value?.wallets?.data
            val userState = viewModel.state.value?.user?.data
            val googlePayReady = viewModel.state.value?.googlePayReady

            if (cardState != null && walletState != null && userState != null && googlePayReady != null) {
                bindPaymentData(cardState, walletState, userState.paypalId, googlePayReady)
            } else { onRetry() }
        }
    }

    /**
     * Errors are handled before success. For example, cards ERROR, wallets SUCCESS with one
     * wallet, and user SUCCESS counts as an error. hasLoadedData then binds the wallet and returns
     * true, so no error view appears. Without an error, all three must be SUCCESS to bind;
     * anything else shows LOADING.
     */
    private fun onStateChanged(state: PaymentListViewModel.ListState) {

        if(hasSingleError(state.cards?.status, state.wallets?.status, state.user?.status)) {            /*
             On an error, the error view is only shown when there is no data to display
             */
            if (hasLoadedData(state.cards?.data, state.wallets?.data, state.user?.data?.paypalId, state.googlePayReady) == false) {
                showLoadError()
            }
            return
        }
        if (state.cards?.status == Status.SUCCESS && state.wallets?.status == Status.SUCCESS && state.user?.status == Status.SUCCESS) {
            bindPaymentData(
                state.cards.data,
                state.wallets.data,
                state.user.data?.paypalId,
                state.googlePayReady
            )

            paymentListBinding.statusViews.setState(StatusViews.LoadState.SUCCESS_LOAD)

            // Emptiness is judged from the adapter after binding. Google Pay is not counted, so a
            // list with only Google Pay still shows the EMPTY state.
            if (adapter.cards.isEmpty()
                && adapter.wallets.isEmpty()
                && adapter.paypalId == null) {
                paymentListBinding.statusViews.setState(StatusViews.LoadState.EMPTY)
            }

        } else {
            paymentListBinding.statusViews.setState(StatusViews.LoadState.LOADING)
        }
    }

    /**
     * An error counts only once the other two loads have stopped loading; a null status counts as
     * not loading. For example, cards ERROR with wallets LOADING returns false, so onStateChanged
     * shows LOADING until wallets settle.
     */
    private fun hasSingleError(cState: Status?, wState: Status?, uState: Status?) : Boolean {
        if ( cState == Status.ERROR && wState != Status.LOADING && uState != Status.LOADING) {
            return true
        }

        if ( wState == Status.ERROR && cState != Status.LOADING && uState != Status.LOADING) {
            return true
        }

        if ( uState == Status.ERROR && wState != Status.LOADING && cState != Status.LOADING) {
            return true
        }

        return false
    }

    /**
     * Returns true when either cards or wallets has entries, and binds them as a side effect.
     * PayPal and Google Pay alone never count as loaded data, even though they are bound when
     * cards or wallets exist.
     */
    private fun hasLoadedData(cards: List<Card>?,
                              wallets: List<Wallet>?,
                              paypalId: Long?,
                              googlePayEnabled: Boolean) : Boolean {
        return if (cards.isNullOrEmpty() && wallets.isNullOrEmpty()) {
            false
        } else {
            bindPaymentData(cards, wallets, paypalId, googlePayEnabled)
            true
        }
    }

    /**
     * Shows the general error message and then puts StatusViews into its error state, with the
     * no-wallet text and illustration.
     */
    private fun showLoadError() {
        showError(R.string.general_error_title)
        paymentListBinding.statusViews.setState(StatusViews.LoadState.ERROR)
        paymentListBinding.statusViews.showError(
            resources?.getString(R.string.payment_methods_no_wallet), ContextCompat.getDrawable(activity as Context,
                R.drawable.ic_payment_illo_bg))
    }

    /**
     * Only card and wallet errors count as a failed load; user errors are left to onStateChanged.
     */
    private fun isLoadFailed(): Boolean {
        return viewModel.state.value?.cards?.status == Status.ERROR ||
               viewModel.state.value?.wallets?.status == Status.ERROR
    }

    /**
     * Null lists are bound as empty lists. Wallets are only passed to the adapter outside the
     * edit-wallet and auto-reload flows, so those flows offer only methods, not wallets. The
     * Google Pay disabled flag comes from the Bundle and is applied alongside the readiness value
     * from state. The app bar is shown here whenever data is bound.
     */
    private fun bindPaymentData(
        cards: List<Card>?,
        wallets: List<Wallet>?,
        paypalId: Long?,
        googlePayEnabled: Boolean
    ) {
        recyclerView.setVisibility(View.VISIBLE)

        if (!args.getBoolean("FROM_EDIT_WALLET") && !args.getBoolean(
                "KEY_FROM_EDIT_AUTO_RELOAD_WALLET")) {
            adapter.updateWallets(wallets ?: emptyList())
        }

        adapter.apply {
            updateGooglePayDisabled(args.getBoolean("DISABLE_GOOGLE_PAY"))
            updateCards(cards ?: emptyList())
            updatePaypalId(paypalId)
            updateGooglePayReady(googlePayEnabled)
        }
        paymentListBinding.appBar.appBarLayout.setVisible(true)
    }

}
