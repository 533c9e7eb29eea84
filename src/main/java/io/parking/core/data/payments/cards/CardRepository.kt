package io.parking.core.data.payments.cards

import javax.inject.Inject

/** The user's cards on the back end (the payment methods issue adds its calls). */
class CardRepository @Inject constructor()
