/*
 * Runs the checkout screen for one quote. It loads the quote and its rate to show the zone,
 * duration and total, preselects a payment method, lets the user change it through the payment
 * list or the wallet options, and then pays. The shown method lives in [method]. [takes] decides
 * whether a method left in PaymentSharedViewModel by another screen replaces it when the checkout
 * is attached again. Paying either buys a picked wallet offer first and then retries, or starts or
 * extends the session; it then reports through [finish] and closes.
 */
package payment.session

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import app.notifications.pager.PagerNotificationHolder
import app.ui.dialogs.ListBottomSheet
import base.PaymentBaseController
import fees.RateFeeCalculator
import io.parking.core.R
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.payments.cards.CardRepository
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.QuoteRepository
import io.parking.core.data.quote.getOfferOptions
import io.parking.core.data.quote.getValidWallets
import io.parking.core.data.quote.isWalletOnly
import io.parking.core.data.rate.RateRepository
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionRepository
import io.parking.core.data.space.Space
import io.parking.core.data.usersettings.UserSettingsProvider
import io.parking.core.data.wallet.WalletRepository
import io.parking.core.data.zone.Zone
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.BUNDLE_QUOTE_ID
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.BUNDLE_SESSION_ID
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.BUNDLE_SPACE_OR_LPN
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.BUNDLE_ZONE_ID
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.BUNDLE_ZONE_NAME
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.BUNDLE_ZONE_NUMBER
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.BUNDLE_ZONE_SMS_ENABLED
import io.parking.core.ui.scenes.pager.notifications.PagerNotification
import io.parking.core.ui.widgets.LoadingButton
import javax.inject.Inject
import navigation.MainNavigationEventHandler
import org.threeten.bp.Duration
import payment.PaymentLabelFormat
import payment.PaymentMethod
import payment.session.ConfirmPaymentViewModel.PaymentResult
import paymentmethods.CardPaymentMethod
import paymentmethods.WalletPaymentMethod

/**
 * Checkout: the quote (BUNDLE_QUOTE_ID) and the payment method chosen (else the user's wallet it takes, the card last paid with, or the default one); paying
 * starts its session, or extends session BUNDLE_SESSION_ID. The result goes to [ConfirmPaymentViewModel]
 * for the screen that asked (a session started is also SESSION_STARTED for the pager's pages), and the checkout closes.
 */
open class BaseSessionConfirmController(args: Bundle) : PaymentBaseController(args) {
    @Inject
    lateinit var confirmPaymentViewModel: ConfirmPaymentViewModel

    @Inject
    lateinit var quoteRepository: QuoteRepository

    @Inject
    lateinit var sessionRepository: SessionRepository

    @Inject
    lateinit var cardRepository: CardRepository

    @Inject
    lateinit var rateRepository: RateRepository

    @Inject
    lateinit var navigationHandler: MainNavigationEventHandler

    @Inject
    lateinit var userSettings: UserSettingsProvider

    @Inject
    lateinit var walletRepository: WalletRepository

    /**
     * The method that is shown and paid with. It stays null until preselect or a pick sets it, and
     * while it is null, pay() opens the payment options instead of paying.
     */
    private var method: PaymentMethod? = null
    /**
     * Set only when a non-null quote arrives; showPaymentOptions reads it to find the wallet
     * offers.
     */
    private var quote: Quote? = null

    /** Which method picked on the screen the checkout opened it takes back (none from Fund wallet: its pick pays the funding). */
    private var takes: (PaymentMethod) -> Boolean = { false }

    override val screenName = "confirm_payment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View = inflater.inflate(R.layout.confirm_payment, container, false)

    override fun onViewCreated(view: View) {
        setupToolbar(view.findViewById(R.id.toolbar), true)
        // Joins the non-empty parts among zone number, zone name and space or plate with a middle
        // dot. For example, it gives "102 · Main St" when no space was passed.
        view.findViewById<TextView>(R.id.confirm_zone).text =
            listOfNotNull(args.getString(BUNDLE_ZONE_NUMBER), args.getString(BUNDLE_ZONE_NAME), args.getString(BUNDLE_SPACE_OR_LPN)).filter { it.isNotEmpty() }.joinToString(" · ")
        view.findViewById<TextView>(R.id.confirm_payment_method).setOnClickListener { showPaymentOptions() }
        view.findViewById<LoadingButton>(R.id.confirm_pay_button).button.setOnClickListener { pay() }
        // This runs on every quote emission. preselect runs only while no method is shown, so a
        // later emission never replaces the user's pick. It also runs before the null check, so a
        // missing quote still preselects a card.
        quoteRepository.getQuote(args.getLong(BUNDLE_QUOTE_ID)).observe(this) { quote ->
            if (method == null) preselect(quote)
            // A null quote shows the payment error and leaves [quote] as it was.
            if (quote == null) return@observe showError(SessionErrorType.PAYMENT_FAILED.errorString)
            this.quote = quote
            // The end time in the zone's time zone: the rate's (of the session extended, else of the zone).
            val sessionId = args.getLong(BUNDLE_SESSION_ID)
            (if (sessionId > 0) rateRepository.getRateForSession(sessionId) else rateRepository.rate(quote.zoneId ?: args.getLong(BUNDLE_ZONE_ID), null, null, false)).observe(this) { rate ->
                if (rate.status == Status.LOADING) return@observe
                // Loading emissions are skipped, but an error still formats, with a null timezone.
                // The pair from format is shown second element first, so a pair (A, B) reads "B ·
                // A".
                view.findViewById<TextView>(R.id.confirm_duration).text =
                    RateFeeCalculator.format(view.context, Duration.between(quote.startTime, quote.endTime).toMinutes(), quote.startTime.toString(), rate.data?.timezone).let { "${it.second} · ${it.first}" }
            }
            // The total does not wait for the rate lookup, so it appears as soon as the quote
            // does.
            view.findViewById<TextView>(R.id.confirm_total).text = view.context.getString(R.string.fee_total, quote.total)
        }
    }

    /**
     * Runs each time the checkout is shown again. A method in the shared model is adopted only if
     * [takes] accepts it. [takes] is then reset, so a later return cannot adopt the same choice.
     * If nothing is accepted, the method already held is drawn again, since the view may be new.
     */
    override fun onAttach() {
        val shared = payments().paymentMethod.value?.takeIf(takes)
        takes = { false }
        (shared ?: method)?.let(::showMethod)
    }

    /**
     * Scoped to the activity, so the payment list screens and this checkout share one instance.
     */
    private fun payments() = ViewModelProvider(activity as FragmentActivity).get(PaymentSharedViewModel::class.java)

    /** From now until the checkout shows again, it takes a method newly picked that is [kind]. */
    private fun take(kind: (PaymentMethod) -> Boolean) {
        // The value is captured now so that the identity check in [takes] rejects a method that
        // was already in the model before navigating away, such as the same card object left
        // there.
        val before = payments().paymentMethod.value
        takes = { it !== before && kind(it) }
    }

    /** The user's wallet that the quote takes, else (unless it takes wallets only) the card last paid with, the default one or the first. */
    private fun preselect(quote: Quote?) {
        // When the quote has valid wallets, only wallets are tried, and no card is used as a
        // fallback. The first wallet whose id is in the list is shown, and none matching leaves
        // nothing preselected. Otherwise, unless the quote is wallet-only, cards are ranked as:
        // the last used card id, then the one flagged default, then the first. An empty list shows
        // nothing.
        if (quote != null && quote.getValidWallets().isNotEmpty()) load(walletRepository.getWallets(true)) { wallets ->
            wallets.firstOrNull { it.id in quote.getValidWallets() }?.let { showMethod(WalletPaymentMethod(it)) }
        } else if (quote?.isWalletOnly() != true) load(cardRepository.getAll(false)) { cards ->
            (cards.firstOrNull { it.id == userSettings.lastUsedCard } ?: cards.firstOrNull { it.isDefault() == true } ?: cards.firstOrNull())?.let { showMethod(CardPaymentMethod(it)) }
        }
    }

    /**
     * The payment methods, to pick the one that pays; for a quote with wallet offers, first a choice: them (unless it takes wallets only),
     * funding a wallet, or buying one (which learn where this checkout parks, for the checkout that follows).
     */
    private fun showPaymentOptions() {
        // Without a quote, or without offer options, it goes straight to the payment list and
        // accepts any method picked there. take runs first, then also opens the list.
        val quote = quote?.takeIf { it.getOfferOptions().isNotEmpty() } ?: return take { true }.also { navigationHandler.openPayment(router, this, method, null) }
        // A wallet-only quote gives just two options, fund and purchase; otherwise the payment
        // methods come first. This is why the picked index is looked up in [options] rather than
        // matched to fixed positions.
        val options = listOfNotNull(R.string.payment_methods.takeIf { !quote.isWalletOnly() }, R.string.fund_wallet, R.string.purchase_wallet)
        ListBottomSheet(activity!!).apply {
            setItems(options.map { getString(it) })
            setOnItemSelectedListener { _, index ->
                ViewModelProvider(activity as FragmentActivity).get(PurchaseWalletSharedViewModel::class.java).apply {
                    // Whatever is picked, the shared purchase model first gets this checkout's
                    // zone and space, so a wallet flow can return to it.
                    zone = Zone(args.getLong(BUNDLE_ZONE_ID), name = args.getString(BUNDLE_ZONE_NAME), number = args.getString(BUNDLE_ZONE_NUMBER).orEmpty())
                    space = args.getString(BUNDLE_SPACE_OR_LPN)?.let { Space(0, it) } // the space or plate this checkout shows
                }
                when (options[index]) {
                    // Funding does not call take, so [takes] stays false and the method the
                    // funding flow picks is not adopted on return.
                    R.string.fund_wallet -> navigationHandler.showFundWallet(router, quote.id, true)
                    // Only a wallet method that is newly picked during the purchase is adopted on
                    // return.
                    R.string.purchase_wallet -> take { it is WalletPaymentMethod }.also { navigationHandler.showSelectWallet(router, quote.id, true) }
                    else -> take { true }.also { navigationHandler.openPayment(router, this@BaseSessionConfirmController, method, null) }
                }
            }
        }.getDialog().show()
    }

    /**
     * The field is set even without a view, so onAttach can draw the label later. The label uses
     * the LONG format.
     */
    private fun showMethod(method: PaymentMethod) {
        this.method = method
        view?.findViewById<TextView>(R.id.confirm_payment_method)?.text = method.getLabel(PaymentLabelFormat.LONG, activity!!)
    }

    /** Pays with the method shown (without one, the payment options open to add one); a wallet offer picked is bought first and pays. */
    private fun pay() {
        val method = method ?: return showPaymentOptions()
        val sessionId = args.getLong(BUNDLE_SESSION_ID)
        val quoteId = args.getLong(BUNDLE_QUOTE_ID)
        // The button stays in its loading state on success, because the checkout closes; every
        // error path turns it off.
        val button = view!!.findViewById<LoadingButton>(R.id.confirm_pay_button).apply { setLoading(true) }
        // A method that carries paymentData is a wallet offer to buy. The wallet is created with
        // the offer's amount in both amount arguments. The new wallet then replaces the method,
        // both here and in the shared model. pay then runs again, this time without paymentData,
        // so it goes on to start or extend the session. The return stops this call from falling
        // through.
        method.paymentData?.let { offer ->
            return load(walletRepository.createWallet(offer.id, offer.paymentMethod, offer.amount, offer.amount), { button.setLoading(false); showError(SessionErrorType.PAYMENT_FAILED.errorString) }) {
                payments().selectPaymentMethod(WalletPaymentMethod(it))
                showMethod(WalletPaymentMethod(it))
                pay()
            }
        }
        // A positive session id extends that session with the quote and does not pass the chosen
        // method. Otherwise a new session is started with the method.
        val payment = if (sessionId > 0) sessionRepository.updateSession(sessionId, quoteId) else sessionRepository.startSession(quoteId, method)
        load(payment, { error ->
            button.setLoading(false)
            // A 410 ends the checkout as QUOTE_EXPIRED, with no session id and the current quote
            // handed to the caller. Any other error keeps the user on the screen.
            if (error.error?.code == QUOTE_GONE) finish(PaymentResult.QUOTE_EXPIRED, null, quote) else showError(SessionErrorType.PAYMENT_FAILED.errorString)
        }) { session: Session ->
            if (method is CardPaymentMethod) userSettings.lastUsedCard = method.card.id
            // A card that paid becomes the next preselect. Only new sessions notify the pager;
            // extensions do not.
            if (sessionId <= 0) PagerNotificationHolder.liveData.postValue(Triple(session.zone.number, session.zone.name.orEmpty(), PagerNotification.SESSION_STARTED))
            // A zone with SMS enabled gets SUCCESS_SHOW_SMS, which makes ConfirmPaymentViewModel
            // remember the session for SMS alerts.
            finish(if (args.getBoolean(BUNDLE_ZONE_SMS_ENABLED)) PaymentResult.SUCCESS_SHOW_SMS else PaymentResult.SUCCESS, session.id)
        }
    }

    /**
     * The expired quote is stored before the result is posted, so result observers already see it;
     * close comes last.
     */
    private fun finish(result: PaymentResult, sessionId: Long?, expiredQuote: Quote? = null) {
        confirmPaymentViewModel.expiredQuote = expiredQuote
        confirmPaymentViewModel.setPaymentResult(result, sessionId)
        close()
    }

    /**
     * Observes for as long as the controller's lifecycle lasts, so later emissions can call the
     * callbacks again. LOADING is ignored. SUCCESS passes the data and asserts that it is
     * non-null. ERROR passes the whole resource.
     */
    private fun <T> load(source: LiveData<Resource<T>>, onError: (Resource<T>) -> Unit = { showError(SessionErrorType.PAYMENT_FAILED.errorString) }, onSuccess: (T) -> Unit) =
        source.observe(this) { if (it.status == Status.SUCCESS) onSuccess(it.data!!) else if (it.status == Status.ERROR) onError(it) }

    enum class SessionErrorType(val errorString: Int) { PAYMENT_FAILED(R.string.payment_failed) }

    companion object {
        /** The back end's answer to a quote that has expired. */
        const val QUOTE_GONE = 410

        fun newInstance(args: Bundle) = BaseSessionConfirmController(args)
    }
}
