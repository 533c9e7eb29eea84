/*
 * Drives the card screen in two modes, chosen by the CARD_ID argument. Adding chains three
 * LiveData steps: the save button asks for the account key, the key observer sends the typed card
 * data for a hash, and the hash observer adds the card by that hash. Each step starts only when
 * the previous value arrives. Editing loads the card into the fields, locks the number and hides
 * the CVV. Saving and deleting both go through finish, which flags the activity's shared card list
 * model and closes the screen on success, or shows an error.
 */
package app.payments.card

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import app.payments.CardListSharedViewModel
import base.PaymentBaseController
import io.parking.core.R
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.payments.CardPaymentTokenService.CardPaymentData
import io.parking.core.data.payments.cards.Card
import java.util.Locale
import javax.inject.Inject

/**
 * Adds a card (without a card id): the user's PCI account key, then the tokenizer's token for the
 * card data, then the card from its token. With a card id: the card, its expiry, alias and whether
 * it is the default card to change, and delete.
 */
class CardController(args: Bundle) : PaymentBaseController(args) {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private val viewModel by lazy { viewModelFactory.create(CardViewModel::class.java) }
    /**
     * A stored 0 reads back as null, because newInstance stores a missing id as 0L; null puts the
     * screen in add mode.
     */
    private val cardId get() = args.getLong(CARD_ID).takeIf { it != 0L }

    override val screenName get() = if (cardId == null) "add_card" else "card_details"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View = inflater.inflate(R.layout.card_screen, container, false)

    override fun onViewCreated(view: View) {
        setupToolbar(view.findViewById(R.id.toolbar), true)
        val field = { id: Int -> view.findViewById<EditText>(id) }
        // The five fields are destructured in the order of the id list, so reordering the list
        // changes which EditText each name refers to.
        val (number, month, year, cvv, alias) = listOf(R.id.card_number, R.id.card_month, R.id.card_year, R.id.card_cvv, R.id.card_alias).map(field)
        val save = view.findViewById<View>(R.id.save_button)
        val id = cardId
        viewModel.errorCode.observe(this) { showError(R.string.card_error) }
        if (id == null) {
            toolbar?.setTitle(R.string.add_card)
            viewModel.loadAcceptedCardTypes().observe(this) { types ->
                types.data?.let { view.findViewById<TextView>(R.id.accepted_cards).text = getString(R.string.accepted_cards, it.cardTypes.joinToString()) }
            }
            viewModel.authAccountKey.observe(this) { key ->
                key?.let { viewModel.fetchCardHash(CardPaymentData(it, number.text.toString(), month.int(), year.int(), cvv.text.toString())) }
            }
            viewModel.cardHash.observe(this) { hash ->
                if (hash.isNotEmpty()) finish(viewModel.addCard(hash, null, month.int(), year.int(), null, alias.text.toString(), null, true))
            }
            save.setOnClickListener { viewModel.fetchAuthAccountKey() }
        } else {
            toolbar?.setTitle(R.string.card_details)
            number.isEnabled = false
            cvv.isVisible = false
            // The default card stays default until another card is made the default.
            val primary = view.findViewById<CheckBox>(R.id.card_primary).apply { isVisible = true }
            viewModel.setCardId(id)
            viewModel.cardResource.observe(this) { resource ->
                resource?.data?.let { card ->
                    number.setText("${card.type.uppercase(Locale.ROOT)} •••• ${card.lastFour}")
                    month.setText(card.expirationMonth.toString())
                    year.setText(card.expirationYear.toString())
                    alias.setText(card.alias)
                    primary.isChecked = card.isDefault() == true
                    // The default card's checkbox is locked in the checked state. A non-default
                    // card's box can be ticked, and saving sends the ticked value.
                    primary.isEnabled = !primary.isChecked
                }
            }
            save.setOnClickListener { finish(viewModel.updateCard(month.int(), year.int(), alias.text.toString(), null, primary.isChecked)) }
            view.findViewById<View>(R.id.delete_button).apply { isVisible = true }.setOnClickListener { finish(viewModel.deleteCard(id)) }
        }
    }

    /**
     * Empty or non-numeric text becomes 0: for example, "" or "ab" gives 0, while "07" gives 7.
     */
    private fun EditText.int() = text.toString().toIntOrNull() ?: 0

    /** Once [result] succeeds the payment list loads again and the screen closes. */
    private fun finish(result: LiveData<Resource<Card>>) = result.observe(this) {
        when (it?.status) {
            Status.SUCCESS -> {
                // Sets the flag on the activity-scoped shared model so screens sharing it see the
                // change; the cast requires the host to be a FragmentActivity.
                ViewModelProvider(activity as FragmentActivity)[CardListSharedViewModel::class.java].newCardAdded.value = true
                close()
            }
            Status.ERROR -> showError(R.string.card_error)
            else -> {}
        }
    }

    companion object {
        private const val CARD_ID = "CARD_ID"

        fun newInstance(cardId: Long?) = CardController(bundleOf(CARD_ID to (cardId ?: 0L)))
    }
}
