/*
 * A thin layer over CardService: each method builds the request body, starts the call at once and
 * returns its Resource as LiveData.
 */
package io.parking.core.data.payments.cards

import androidx.lifecycle.LiveData
import io.parking.core.data.Resource
import io.parking.core.data.api.asLiveData
import io.parking.core.data.payments.cards.CardService.UpdateCard
import javax.inject.Inject

class CardRepository @Inject constructor(private val service: CardService) {
    /**
     * getQrCard is sent as the qrCard query flag.
     */
    fun getAll(getQrCard: Boolean): LiveData<Resource<List<Card>>> = service.getAll(getQrCard).asLiveData()

    fun getCardById(id: Long): LiveData<Resource<Card?>> = service.get(id).asLiveData()

    /**
     * This is a getter, so every read starts a new request.
     */
    val operatorCardTypes get() = service.acceptedCardTypes().asLiveData()

    /** [cardNumber] is the card's PCI token; [countryCode] the app's country. */
    fun addNew(
        cardNumber: String, cardScheme: Int?, expirationMonth: Int, expirationYear: Int, cardUUID: String?, alias: String?,
        countryCode: String, ip: String?, duplicateCheckEnabled: Boolean?,
    ) = service.add(CardService.AddCard(cardNumber, cardScheme, expirationMonth, expirationYear, cardUUID, alias, countryCode, ip, duplicateCheckEnabled)).asLiveData()

    /**
     * Sends the raw card details through the non-tokenized route.
     */
    fun addNewNonPCI(body: CardService.AddCardNonPCI) = service.addNonPCI(body).asLiveData()

    /**
     * Every billing address field is left null here.
     */
    fun update(id: Long, month: Int?, year: Int?, alias: String?, name: String?, primary: Boolean?) =
        service.update(id, UpdateCard(month, year, alias, name, primary)).asLiveData()

    /**
     * Uses the same endpoint as update and adds the billing address fields.
     */
    fun updateTSP(
        id: Long, month: Int?, year: Int?, alias: String?, name: String?, billingAddress: String?, billingAddress2: String?,
        state: String?, city: String?, country: String?, postCode: String?, primary: Boolean?,
    ) = service.update(id, UpdateCard(month, year, alias, name, primary, billingAddress, billingAddress2, state, city, country, postCode)).asLiveData()

    fun delete(id: Long) = service.delete(id).asLiveData()
}
