/*
 * Extension functions that read a Quote's payment options. Method names are lowercased and then
 * split into card names, which match a PaymentOptionCreditCards constant, and other types, where
 * every card name collapses to "credit_card". Offer and wallet options are recognised only by
 * their first method. The card lists switch between plain and offer options depending on
 * isWalletOnly.
 */
package io.parking.core.data.quote

import io.parking.core.data.payments.PaymentOption
import io.parking.core.data.payments.PaymentOption.PaymentOptionCreditCards
import io.parking.core.data.payments.PaymentOption.ShortOffer
import java.util.Locale

fun Quote.getAcceptedPaymentMethods() = paymentOptions?.flatMap { it.paymentMethods }?.map { it.lowercase(Locale.getDefault()) }?.distinct()

/**
 * distinct runs before the mapping, so two different card names give "credit_card" twice.
 */
fun Quote.getAcceptedPaymentTypes() = getAcceptedPaymentMethods()?.map { method ->
    method.takeIf { !PaymentOptionCreditCards.values().map { it.name.lowercase() }.contains(method) } ?: "credit_card"
} ?: emptyList()

/**
 * Keeps only card names and uppercases them to match the enum's constant names.
 */
fun Quote.getAcceptedCards(): List<String> {
    return getAcceptedPaymentMethods()?.mapNotNull {
        it.takeIf { PaymentOptionCreditCards.values().map { it.name.lowercase() }.contains(it) }?.uppercase()
    } ?: emptyList()
}

fun Quote.getOfferOptions(): List<PaymentOption> {
    return paymentOptions?.filter { it.paymentMethods.firstOrNull() == "OFFER".lowercase(Locale.getDefault()) } ?: emptyList()
}

fun Quote.getAcceptedOfferPaymentMethods(id: Long): ShortOffer? {
    return paymentOptions?.filter { it.paymentMethods.firstOrNull() == "OFFER".lowercase(Locale.getDefault()) }
        ?.find { it.offer?.id == id }?.offer
}

/**
 * Like getAcceptedPaymentTypes, but it reads the methods listed inside each offer.
 */
fun Quote.getAllAcceptedOfferPaymentTypes(): List<String> {
    return getOfferOptions().flatMap {
        it.offer?.paymentMethods ?: emptyList()
    }.map { it.lowercase() }.distinct().map { method ->
        method.takeIf { !PaymentOptionCreditCards.values().map { it.name.lowercase() }.contains(it) }
            ?: "credit_card"
    }
}

/**
 * No distinct is applied here, so the same card can appear once for each offer;
 * getSupportedAcceptedCards removes the repeats.
 */
fun Quote.getOfferAcceptedCards(): List<String> {
    return getOfferOptions().map { option ->
        option.offer?.paymentMethods?.mapNotNull { method ->
            method.takeIf { PaymentOptionCreditCards.values().map { it.name.lowercase() }.contains(it) }?.uppercase()
        } ?: emptyList()
    }.flatten()
}

fun Quote.getSupportedAcceptedCards(): List<String> {
    return if (isWalletOnly()) {
        getOfferAcceptedCards()
    } else {
        getAcceptedCards()
    }.distinct()
}

fun Quote.getWalletOption(): List<PaymentOption> {
    return paymentOptions?.filter { it.paymentMethods.firstOrNull() == "WALLET".lowercase(Locale.getDefault()) } ?: emptyList()
}

fun Quote.getValidWallets() = paymentOptions?.mapNotNull { it.wallet?.id } ?: emptyList()

/**
 * Takes the first option that has walletAttributes and returns its three flags in this fixed
 * order. If no option has attributes, the list is empty.
 */
fun Quote.getWalletFlags(): List<Boolean> {
    return paymentOptions?.mapNotNull { walletOption ->
        walletOption.walletAttributes?.let { attributes ->
            listOf(
                attributes.autoRechargeEnabled,
                attributes.hasFundingSource,
                attributes.rechargeRequired
            )
        }
    }?.firstOrNull() ?: emptyList()
}

/**
 * True when every option's first method is offer or wallet, and also for an empty list. A null
 * list gives false.
 */
fun Quote.isWalletOnly(): Boolean {
    if (paymentOptions == null) {
        return false
    }
    paymentOptions.forEach { option ->
        if (option.paymentMethods.firstOrNull() == "OFFER".lowercase(Locale.getDefault())
            || option.paymentMethods.firstOrNull() == "WALLET".lowercase(Locale.getDefault())
        ) {
            // no-op
        } else {
            return false
        }
    }

    return true
}

/**
 * True for an empty list, or when all options total at most 0 and carry a "validation" item.
 * Otherwise true only if some option lists "validation" as a method. Example: totals 0 and 5 fail
 * the first check, so the method check decides. A null list gives false.
 */
fun Quote.isFullyValidated(): Boolean {
    // no payment options OR payment options are full validated...
    if (paymentOptions != null) {
        if (paymentOptions.isEmpty()) {
            return true
        } else {
            val hasZeroPriceOptions =
                paymentOptions.all { it.total <= 0f && it.items.any { it.type == "validation" } }
            if (hasZeroPriceOptions) {
                return true
            }
        }
    }

    // some payment options have validation as a method...
    return if (!paymentOptions.isNullOrEmpty()) {
        paymentOptions.any { it.paymentMethods.contains("validation") }
    } else {
        false
    }
}
