/*
 * Runs a screen for editing one wallet's reload settings. It loads the wallet whose id is in the
 * arguments and fills in the header, the auto-reload row, the payment method row and the toolbar.
 * The reload button sends a reload request, then refreshes the wallet list, then closes the
 * screen. Selections made on other payment screens come back through an activity-scoped
 * SharedEditWalletViewModel. Each selection is marked pending and is used once, the next time the
 * wallet is bound. The shared model is assigned before the wallet fetch starts, so every bind step
 * can rely on it.
 */
package E7

import app.ui.binding.ViewEditWalletBinding
import base.ControllerLifecycleTracker
import base.PaymentBaseController
import navigation.MainNavigationEventHandler
import util.formatCurrency
import payment.PaymentMethod
import paymentmethods.CardPaymentMethod
import messages.ErrorMessageController
import payment.PaymentLabelFormat
import amountpicker.reloadAmountPickerSheet
import viewbinding.viewBinding
import app.wallet.SharedEditWalletViewModel
import com.bluelinelabs.conductor.RouterTransaction
import javax.inject.Inject
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import io.parking.core.R
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.reObserve
import io.parking.core.data.wallet.Wallet
import io.parking.core.data.wallet.allAcceptedOfferPaymentTypes
import io.parking.core.data.wallet.autoReloadPaymentSelectorItem
import io.parking.core.data.wallet.paymentSelectorItem

/**
 * The args Bundle is expected to carry the keys written by newInstance, since the controller later
 * reads args.getLong("WALLET_ID").
 */
class EditWalletController(args : Bundle) : PaymentBaseController(args) {

    private var screenTag : String = "edit_wallet"

    companion object{
        /**
         * Builds the arguments Bundle. The key strings must stay identical to the ones read back
         * from args elsewhere in this class.
         */
        fun newInstance(walletId: Long, fromOpenSession : Boolean) : EditWalletController {

            val args = Bundle().apply {
                putLong("WALLET_ID", walletId)
                putBoolean("FROM_OPEN_SESSION", fromOpenSession)
            }

            return EditWalletController(args)
        }
    }

    /**
     * Bound lazily to the inflated view, so it is only usable between onViewCreated and
     * onDestroyView.
     */
    private val editWalletBinding: ViewEditWalletBinding by viewBinding(ViewEditWalletBinding::bind)

    @Inject lateinit var viewModel : WalletReloadViewModel
    @Inject lateinit var navHandler : MainNavigationEventHandler

    /**
     * Assigned in onViewCreated before any wallet callback can run. The bind methods below depend
     * on it being set.
     */
    private lateinit var sharedEditWalletViewModel : SharedEditWalletViewModel

    override val screenName get() = screenTag

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.wallet_edit_screen, container, false)
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        setupToolbar(editWalletBinding.toolbar)

        editWalletBinding.screenTitle.setText(view.resources.getString(R.string.auto_reload))

        // A missing activity throws here, before any observer is registered.
        val activity = activity ?: throw Exception("Invalid Activity")

        // Scoped to the activity, so other controllers in the same activity see the same pending
        // selections.
        sharedEditWalletViewModel = ViewModelProvider(activity as FragmentActivity).get(SharedEditWalletViewModel::class.java)

        // onWalletFetched receives the LOADING, SUCCESS and ERROR states in turn, tied to this
        // controller's lifecycle.
        viewModel.getWallet(args.getLong("WALLET_ID")).reObserve(this, ::onWalletFetched)

        // If getButton returns null, no click listener is attached.
        editWalletBinding.reloadButton.getButton()?.setOnClickListener { onReloadButtonClicked(it) }
    }

    private fun onReloadButtonClicked(view: View) {

        // With no payment item selected, an error message controller is pushed and no request is
        // made.
        if(editWalletBinding.paymentSelector.getPaymentItem() == null){

            val snackBar = ErrorMessageController.newInstance(
                resources?.getString(R.string.error_empty_card).orEmpty()
            )
            router.pushController(RouterTransaction.with(snackBar))
            return
        }

        // updateCardFirst is true only when a charge option is selected, and rechargeAmount is
        // that option's value. With no option, the flag is false and the amount is null.
        editWalletBinding.paymentSelector.getPaymentItem()?.let { paymentItem ->
            viewModel.reloadWallet(
                walletId = args.getLong("WALLET_ID"),
                paymentItem,
                updateCardFirst = viewModel.getSelectedChargeOption() != null,
                rechargeAmount = viewModel.getSelectedChargeOption()?.value)
                .reObserve(this, ::onWalletLoaded)
        }
    }

    /**
     * First step of the reload chain. On SUCCESS the wallet list is fetched again with
     * getWallets(true), and onWalletRefreshed finishes the flow.
     */
    private fun onWalletLoaded(walletResource: Resource<*>) {

        when(walletResource.status){

            Status.LOADING -> { editWalletBinding.reloadButton.setLoading(true) }
            Status.SUCCESS -> {

                viewModel.getWalletRepository().getWallets(true).reObserve(this, ::onWalletRefreshed)
            }
            Status.ERROR -> {

                close()
                editWalletBinding.reloadButton.setLoading(false)
            }
            else -> {}
        }
    }

    /**
     * Whether the refresh succeeds or fails, the spinner is stopped and the screen closes.
     */
    private fun onWalletRefreshed(walletResource: Resource<*>) {
        when(walletResource.status){

            Status.ERROR,
            Status.SUCCESS -> {

                editWalletBinding.reloadButton.setLoading(false)
                close()
            }
            Status.LOADING -> { }
            else -> {}
        }
    }

    /**
     * Handles the initial wallet load. SUCCESS binds the screen and may also assign a reload card.
     */
    private fun onWalletFetched(walletResource: Resource<*>) {

        when(walletResource.status){

            Status.LOADING -> {

                editWalletBinding.reloadButton.setLoading(true)
            }
            Status.SUCCESS -> {

                editWalletBinding.reloadButton.setLoading(false)
                // If SUCCESS carries no wallet, nothing is bound, but the spinner has already been
                // stopped.
                val wallet = walletResource.data as Wallet? ?: return

                bindWallet(editWalletBinding, wallet)

                val sessionStatus = viewModel.getSessionRepository().getSessionStatus()
                // When a session is active or open, the wallet has no reload setting and it has a
                // card, that card is made the reload card. Because of == true, a null from
                // isInOpenSession counts as false.
                if ((sessionStatus.hasActiveSession() || sessionStatus.isInOpenSession() == true) && wallet.reload == null && wallet.card != null) {
                    wallet.card?.id?.let {
                        viewModel.setReloadCard(walletId = wallet.id, cardId = it).reObserve(this, ::onCardAdded)
                    }
                }
            }
            Status.ERROR -> {

                editWalletBinding.reloadButton.setLoading(false)
                // An ERROR that still carries a cached wallet binds it like a success.
                val data = walletResource.data as Wallet?
                if (data != null) bindWallet(editWalletBinding, data)
                else {
                    close()
                    close()
                }
            }
            else -> {}
        }
    }

    /**
     * After the automatic reload card is set, SUCCESS fetches the wallet list again with
     * getWallets(true).
     */
    private fun onCardAdded(walletResource: Resource<*>) {

        when(walletResource.status){

            Status.SUCCESS -> {

                viewModel.getWalletRepository().getWallets(true).reObserve(this, ::onWalletsReloaded)
            }
            Status.ERROR -> close()
            Status.LOADING -> {}
            else -> {}
        }
    }

    private fun onWalletsReloaded(it: Resource<*>) {

    }

    /**
     * Binds the header first, because bindWalletDetails resets the payment selector that
     * bindPaymentMethod may then override.
     */
    private fun bindWallet(binding: ViewEditWalletBinding, wallet : Wallet) {

        // Wallet header
        bindWalletDetails(binding, wallet)
        // Auto Reload section
        bindAutoReloadSection(binding, wallet)
        // Payment Method section
        bindPaymentMethod(binding, wallet)
        // Toolbar
        bindToolbar(wallet)

        // Detaches this controller from the LiveData returned by getWallet for this id.
        viewModel.getWallet(args.getLong("WALLET_ID")).removeObservers(this)
    }

    /**
     * The visible state comes from isAutoReloadEnabled, which sets both the row's visibility and
     * the Auto/Manual label.
     */
    private fun bindAutoReloadSection(binding: ViewEditWalletBinding, wallet: Wallet) {

        var paymentSelectorItem : PaymentMethod? = wallet.autoReloadPaymentSelectorItem

        // Set visibility
        binding.autoReloadPaymentSelector.setVisibility(
            if (viewModel.isAutoReloadEnabled())
                View.VISIBLE
            else View.GONE
        )

        binding.paymentSelector.findViewById<TextView>(R.id.autoReloadLabel).setText(
            if(viewModel.isAutoReloadEnabled()) binding.root.context.getString(R.string.auto)
            else binding.root.context.getString(R.string.manual))

        binding.autoReloadPaymentSelector.setPaymentItem(paymentSelectorItem)

        val stateSelectedPaymentItem = sharedEditWalletViewModel.getSelectedReloadItem()

        // A pending reload selection is used once. The flag is cleared, the server is updated only
        // if its cardId differs from wallet.reload?.id, and a Google Pay choice shows as empty.
        if(stateSelectedPaymentItem != null) {

            if(sharedEditWalletViewModel.isReloadItemPending()){
                sharedEditWalletViewModel.setReloadItemPending(false)

                if(wallet.reload?.id != stateSelectedPaymentItem.getMetadata().cardId){
                    updateReloadCard(stateSelectedPaymentItem)
                }

                // Google Pay cannot be used for auto reload
                paymentSelectorItem = stateSelectedPaymentItem.takeIf { it.getType() != PaymentMethod.Type.GOOGLEPAY }
                binding.autoReloadPaymentSelector.setPaymentItem(paymentSelectorItem)
            }
            else {
                binding.autoReloadPaymentSelector.setPaymentItem(paymentSelectorItem)
            }
        }
        else binding.autoReloadPaymentSelector.setPaymentItem(paymentSelectorItem)

        binding.autoReloadPaymentSelector.setOnClickListener {

            openReloadSettings(wallet, it)
        }
    }

    /**
     * Opens the selector in edit-reload-terms mode, preselected with the wallet's current
     * auto-reload item and limited to the offer's accepted types.
     */
    private fun openReloadSettings(wallet: Wallet, it: View) {
        navHandler.openPaymentSelector(
            parentController = this,
            router = router,
            hasEditReloadTerms = true,
            paymentSelectorItem = wallet.autoReloadPaymentSelectorItem,
            acceptedPaymentTypes = wallet.allAcceptedOfferPaymentTypes,
            returnBackToHome = true,
        )
    }

    /**
     * A pending payment item overrides the selector and the header icon and label. Otherwise the
     * card list decides, through bindCardList.
     */
    private fun bindPaymentMethod(binding: ViewEditWalletBinding, wallet: Wallet) {

        val sharedViewModelPaymentItem = sharedEditWalletViewModel.getSelectedPaymentItem()

        if(sharedViewModelPaymentItem != null && sharedEditWalletViewModel.isPaymentItemPending()){

            // The pending flag is cleared before binding, so a later bind falls back to the card
            // list.
            sharedEditWalletViewModel.setPaymentItemPending(false)

            binding.paymentSelector.setPaymentItem(sharedViewModelPaymentItem)
            binding.walletCard.paymentMethodIcon.setImageDrawable(sharedViewModelPaymentItem.getIcon(activity as Context))
            binding.walletCard.paymentMethodLabel.setText(sharedViewModelPaymentItem.getLabel(PaymentLabelFormat.SHORT, activity as Context))
        }
        else {

            // Observe cards
            viewModel.getCards().reObserve(this){ cardListResource ->
                bindCardList(
                    wallet = wallet,
                    binding = binding,
                    cardListResource = cardListResource
                )
            }
        }

        // Add Listener on click
        binding.paymentSelector.setOnClickListener {

            openPaymentSelectorSheet(wallet = wallet, it)
        }
    }

    /**
     * Keeps cards whose uppercased type is in the offer's acceptedCards, then keeps the one whose
     * id matches getSelectedCardId. For example, with a VISA card of id 5, an AMEX card of id 7,
     * accepted ["VISA"] and selected id 7, no card remains and the selector stays unchanged.
     */
    private fun bindCardList(
        wallet: Wallet,
        binding: ViewEditWalletBinding,
        cardListResource: Resource<*>
    ) {

        when(cardListResource.status){

            Status.SUCCESS->{

                var filteredCards = (cardListResource.data as List<Card>?)?.filter {
                    wallet.offer.acceptedCards.contains(it.type.uppercase())
                }

                filteredCards = filteredCards?.filter { card ->
                    card.id == viewModel.getSelectedCardId()
                }

                filteredCards?.firstOrNull()?.let {
                    binding.paymentSelector.setPaymentItem(CardPaymentMethod(it))
                }
            }
            else -> {}
        }
    }

    /**
     * Opens the selector directly as a sheet, preselected with the wallet's payment item.
     */
    private fun openPaymentSelectorSheet(
        wallet: Wallet,
        it: View
    ) {
        navHandler.openPaymentSelector(
            parentController = this,
            router = router,
            openPaymentSelectorSheet = true,
            paymentSelectorItem = wallet.paymentSelectorItem,
            acceptedPaymentTypes = wallet.allAcceptedOfferPaymentTypes
        )
    }

    /**
     * Does nothing when there is no toolbar. The delete icon is tinted with delete_red.
     */
    private fun bindToolbar(wallet: Wallet) {

        toolbar?.apply {

            inflateMenu(R.menu.edit_wallet_menu)
            menu.findItem(R.id.delete).icon?.setTint(
                ContextCompat.getColor(
                    activity as Context,
                    R.color.delete_red
                )
            )

            setOnMenuItemClickListener {

                onToolbarMenuItemClicked(wallet, item = it)
            }
        }
    }

    /**
     * Returns true when delete is handled. Any other item goes to super.onOptionsItemSelected.
     */
    private fun onToolbarMenuItemClicked(wallet: Wallet, item: MenuItem): Boolean {
        return when (item.itemId){
            R.id.delete -> {

                navHandler.openDeleteWallet(
                    router = router,
                    walletId = wallet.id,
                    currency = wallet.offer.currency
                )
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Fills the wallet card and resets the payment selector to the wallet's own payment item.
     */
    private fun bindWalletDetails(binding: ViewEditWalletBinding, wallet: Wallet) {

        val paymentSelectorItem = wallet.paymentSelectorItem

        binding.walletCard.walletName.setText(wallet.offer.name)
        binding.walletCard.walletBalance.setText( wallet.balance.formatCurrency(wallet.offer.currency, binding.root.context) )
        binding.walletCard.cardBackground.visibility = View.VISIBLE
        // The name is matched case-insensitively as a substring to choose the background.
        if (wallet.offer.name.contains("greenp", true)) {
            binding.walletCard.cardBackground.setImageResource(R.drawable.wallet_card_green)
        } else {
            binding.walletCard.cardBackground.setImageResource(R.drawable.wallet_card_default)
        }
        binding.walletCard.paymentMethodIcon.setImageDrawable(paymentSelectorItem?.getIcon(activity as Context))
        binding.walletCard.paymentMethodLabel.setText(paymentSelectorItem?.getLabel(PaymentLabelFormat.SHORT, activity as Context))

        binding.paymentSelector.setPaymentItem(paymentSelectorItem)

        // The charge option is matched by value against rechargeAmount, but the label shows its
        // fee. For example, an option with value 20 and fee 21 shows 21. If no option has value
        // 20, the raw 20 is shown.
        viewModel.setSelectedChargeOption(wallet.offer.chargeOptions.find { it.value == wallet.rechargeAmount })
        binding.reloadAmountSelector.amountValue.setText(
            (viewModel.getSelectedChargeOption()?.fee ?: wallet.rechargeAmount).formatCurrency(
                wallet.offer.currency,
                binding.root.context
            )
        )

        binding.reloadAmountSelector.root.setOnClickListener {

            showAmountPicker(wallet, binding, view = it)
        }
    }

    /**
     * The picker lists offerChargeOptions, but the chosen index is applied to chargeOptions, so
     * both lists must be in the same order.
     */
    private fun showAmountPicker(wallet: Wallet, binding: ViewEditWalletBinding, view: View) {
        reloadAmountPickerSheet(
            view.context,
            { index: Int ->

                val chargeOption = wallet.offer.chargeOptions[index]

                binding.reloadAmountSelector.amountValue.setText(
                    chargeOption.fee.formatCurrency(wallet.offer.currency, view.context)
                )

                viewModel.setSelectedChargeOption(chargeOption)
            },
            {

                val offerChargeOptions = wallet.offer.offerChargeOptions
                setOptions(offerChargeOptions)

                // Preselect the option matching the currently selected fee
                setSelectedIndex(offerChargeOptions.indexOfFirst {
                    // indexOfFirst returns -1 when no amount equals the selected fee, for example
                    // when no charge option is selected.
                    it.amount() == viewModel.getSelectedChargeOption()?.fee
                })
            }
        ).show()
    }

    /**
     * Does nothing when the item's metadata has no cardId.
     */
    private fun updateReloadCard(paymentItem: PaymentMethod) {
        paymentItem.getMetadata().cardId?.let { cardId ->

            viewModel.setReloadCard(walletId = args.getLong("WALLET_ID"), cardId = cardId)
                .reObserve(this, ::onReloadCardUpdated)
        }
    }

    /**
     * SUCCESS refreshes the wallet list with getWallets(true), and ERROR closes the screen.
     */
    private fun onReloadCardUpdated(walletResource: Resource<*>) {
        when(walletResource.status){
            Status.SUCCESS -> {

                viewModel.getWalletRepository().getWallets(true).reObserve(this, ::onCardsReloaded)
            }
            Status.ERROR -> close()
            Status.LOADING -> {}
            else -> {}
        }
    }

    private fun onCardsReloaded(it: Resource<*>) {

    }

    /**
     * Reports destruction to ControllerLifecycleTracker after the base class has torn down the
     * view.
     */
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)

        ControllerLifecycleTracker.onDestroyed(this)
    }

}
