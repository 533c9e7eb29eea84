package io.parking.core.data.quote

import io.parking.core.data.payments.PaymentOption

data class Quote(val id: Long, val paymentOptions: List<PaymentOption>? = null)
