/*
 * Asks the tokenizer for a card token inside a coroutine and returns failures as ERROR Resources.
 */
package io.parking.core.data.payments

import io.parking.core.data.api.asResource
import javax.inject.Inject

class PCIPaymentRepository @Inject constructor(private val service: CardPaymentTokenService) {
    suspend fun getPCIPaymentTokenAsync(data: CardPaymentTokenService.CardPaymentData) = service.getToken(data).asResource()
}
