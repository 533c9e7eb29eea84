/*
 * Shows wallet offers as swipeable cards, one inflated view per item, and reports card taps on an
 * Rx stream. submitList and setDisplayPaymentMethods replace the state and call
 * notifyDataSetChanged. Because every card reports POSITION_NONE, the pager then destroys and
 * re-creates all cards, so each rebuilt card reads the current list and flag. In circular mode the
 * adapter also listens to its own pager's scroll events. When a drag ends without the pages
 * moving, it jumps from the last card to the first, or from the first to the last.
 */
package app.fundwallet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import io.parking.core.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import payment.PaymentLabelFormat
import payment.PaymentMethod
import util.formatCurrency

/** The wallet offers as cards in a ViewPager; a tap on a card is a [WalletAction]. */
class WalletPagerAdapter(private val context: Context) : PagerAdapter(), ViewPager.OnPageChangeListener {
    /** An offer of [amount] in [currency] (for which [fee] is charged, when it differs), paid with [paymentMethod]. */
    data class WalletItem(
        val id: Long,
        val type: String,
        val currency: String,
        val fee: Float?,
        val amount: Float,
        val name: String,
        val label: String? = null,
        val paymentMethod: PaymentMethod? = null,
        val count: Int? = null,
    )

    class WalletAction(val type: ActionType, val walletItem: WalletItem) {
        enum class ActionType { CARD_TAP }
    }

    private var items = emptyList<WalletItem>()
    /**
     * A PublishSubject does not replay, so a subscriber from listenForCardTap sees only the taps
     * made after it subscribed.
     */
    private val taps = PublishSubject.create<WalletAction>()
    private var displayPaymentMethods = false
    private var circular = false
    private var pager: ViewPager? = null
    /**
     * Records whether the current drag scrolled the pages at all: a drag start resets it and any
     * offset above zero sets it.
     */
    private var moved = false

    fun submitList(items: List<WalletItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun listenForCardTap(): Observable<WalletAction> = taps

    fun setDisplayPaymentMethods(display: Boolean) {
        displayPaymentMethods = display
        notifyDataSetChanged()
    }

    /** Circular: a swipe past the last card goes to the first, and before the first to the last. */
    fun setCircular(circular: Boolean) {
        this.circular = circular
    }

    override fun getCount() = items.size

    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    /**
     * POSITION_NONE makes every notifyDataSetChanged rebuild all cards instead of keeping the old
     * ones.
     */
    override fun getItemPosition(`object`: Any) = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = items[position]
        val card = LayoutInflater.from(context).inflate(R.layout.wallet_pager_item, container, false)
        card.findViewById<TextView>(R.id.wallet_card_name).text = item.name
        card.findViewById<TextView>(R.id.wallet_card_amount).text = item.amount.formatCurrency(item.currency, context)
        card.findViewById<TextView>(R.id.wallet_card_method).apply {
            isVisible = displayPaymentMethods && item.paymentMethod != null
            text = item.paymentMethod?.getLabel(PaymentLabelFormat.LONG, context)
        }
        // The listener captures this item, so a tap reports the offer this card was built from.
        card.setOnClickListener { taps.onNext(WalletAction(WalletAction.ActionType.CARD_TAP, item)) }
        container.addView(card)
        // The card view is itself the key object, which is why isViewFromObject compares by
        // identity and destroyItem casts it back to View.
        return card
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = container.removeView(`object` as View)

    override fun startUpdate(container: ViewGroup) {
        // The pager passes itself as the container. It is kept and listened to only once, and only
        // if circular mode is already on at an update; otherwise pager stays null and the
        // scroll-state callback returns at once.
        if (circular && pager == null) pager = (container as ViewPager).also { it.addOnPageChangeListener(this) }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // At an end, dragging outward leaves the offset at zero, while any real movement between
        // two pages gives an offset above zero.
        if (positionOffset > 0f) moved = true
    }

    override fun onPageSelected(position: Int) {}

    /** A drag that could not move the pager was a swipe past an end. */
    override fun onPageScrollStateChanged(state: Int) {
        val pager = pager ?: return
        if (state == ViewPager.SCROLL_STATE_DRAGGING) moved = false
        else if (state == ViewPager.SCROLL_STATE_IDLE && !moved && count > 1) when (pager.currentItem) {
            count - 1 -> pager.currentItem = 0
            0 -> pager.currentItem = count - 1
        }
    }
}
