/*
 * Checks Quote's payment queries against three options: a plain card option listing three names in
 * mixed case, an offer option with id 7, and a wallet option with id 9.
 */
package io.parking.core.data.quote

import io.parking.core.data.lineitem.LineItem
import io.parking.core.data.payments.PaymentOption
import io.parking.core.data.payments.PaymentOption.ShortOffer
import org.junit.Assert.assertEquals
import org.junit.Test

class QuoteTest {
    private val offer = PaymentOption(listOf("offer"), offer = ShortOffer(7, listOf("amex", "paypal")))
    private val wallet = PaymentOption(listOf("wallet"), wallet = PaymentOption.ShortWallet(9))
    /**
     * The first option lists its names in mixed case, so the expected results show how case is
     * normalised.
     */
    private val quote = Quote(1, listOf(PaymentOption(listOf("Visa", "mastercard", "paypal")), offer, wallet))

    @Test
    fun acceptedPaymentTypesAndCards() {
        // Each plain name yields a type, so two map to credit_card and the third to its own type.
        // The offer and wallet options then add theirs in option order.
        assertEquals(listOf("credit_card", "credit_card", "paypal", "offer", "wallet"), quote.getAcceptedPaymentTypes())
        // Card names are uppercased, and the name that maps to its own type is left out.
        assertEquals(listOf("VISA", "MASTERCARD"), quote.getSupportedAcceptedCards())
        assertEquals(listOf(9L), quote.getValidWallets())
    }

    @Test
    fun offersOfAWalletOnlyQuote() {
        val walletOnly = Quote(2, listOf(offer, wallet))
        // Without a plain card option, the quote counts as wallet-only.
        assertEquals(true, walletOnly.isWalletOnly())
        assertEquals(listOf(offer), walletOnly.getOfferOptions())
        // The supported cards now come from the offer's names alone.
        assertEquals(listOf("AMEX"), walletOnly.getSupportedAcceptedCards())
        assertEquals(listOf("credit_card", "paypal"), walletOnly.getAllAcceptedOfferPaymentTypes())
        assertEquals(offer.offer, walletOnly.getAcceptedOfferPaymentMethods(7))
        // Offer payment methods are looked up by offer id, and an id with no offer gives null.
        assertEquals(null, walletOnly.getAcceptedOfferPaymentMethods(8))
        // A quote with no options is not wallet-only.
        assertEquals(false, Quote(3).isWalletOnly())
    }

    @Test
    fun zeroPricedValidationIsFullyValidated() {
        val validated = PaymentOption(listOf("visa"), total = 0f, items = listOf(LineItem("validation", -5f)))
        // A zero total reached through a negative validation line counts as fully validated, while
        // the same option with a total of 2 does not.
        assertEquals(true, Quote(4, listOf(validated)).isFullyValidated())
        assertEquals(false, Quote(5, listOf(validated.copy(total = 2f))).isFullyValidated())
    }
}
