package io.parking.core.data.quote

import io.parking.core.data.payments.PaymentOption

/** A price for parking in zone [zoneId], in [currency], with the ways to pay it. */
data class Quote(val id: Long, val paymentOptions: List<PaymentOption>? = null, val currency: String = "", val zoneId: Long? = null)
