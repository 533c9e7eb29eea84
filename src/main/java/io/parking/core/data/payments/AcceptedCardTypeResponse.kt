package io.parking.core.data.payments

/** The card brands the operator accepts ("visa", "mastercard"...). */
data class AcceptedCardTypeResponse(val cardTypes: List<String>)
