/*
 * Backs the card screens: it exposes one card looked up by cardId, the full card list, and calls
 * that add, update and delete cards through CardRepository. A caller first sets cardId, and
 * cardResource then switches to the repository's LiveData for that id; updateCard and
 * updateCardTsp take the loaded card's id from it. Two coroutine jobs fetch PCI tokens and report
 * through authAccountKey, cardHash and a shared errorCode. The card-type, session and add-card
 * loaders return their resource unchanged while copying its LOADING status into the one loading
 * flag.
 */
package app.payments.card

import logging.Logger
import settings.Preferences
import model.SessionData
import settings.SettingsRepository
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.parking.core.R
import io.parking.core.data.AbsentLiveData
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.auth.PCITokenRepository
import io.parking.core.data.payments.AcceptedCardTypeResponse
import io.parking.core.data.payments.CardPaymentTokenService
import io.parking.core.data.payments.PCIPaymentRepository
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.payments.cards.CardRepository
import io.parking.core.data.payments.cards.CardService
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionRepository
import io.parking.core.data.user.UserRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import javax.inject.Inject

class CardViewModel @Inject constructor(
    val cardRepository: CardRepository,
    private val settingsRepository: SettingsRepository,
    private val preferences: Preferences,
    private val userRepository: UserRepository,
    private val pciTokenRepository: PCITokenRepository,
    private val pciPaymentRepository: PCIPaymentRepository,
    private val sessionRepository: SessionRepository
) :
    ViewModel() {
    val card = MutableLiveData<Card>()
    /**
     * Receives either an error code from a failed token call or a string resource id, so observers
     * get both kinds of value here.
     */
    val errorCode = MutableLiveData<Int>()
    /**
     * Set only after the user PCI token is saved, and may be null if the token carries no account
     * key.
     */
    val authAccountKey = MutableLiveData<String?>()
    val cardHash = MutableLiveData<String>()
    val cardId = MutableLiveData<Long?>()
    val updating = MutableLiveData<Boolean?>()
    var busy = false
        private set
    var enabled: Boolean = true

    /**
     * Its value only updates while something observes it, because switchMap emits through a
     * mediator; a null id switches to an absent source, so no card arrives.
     */
    val cardResource: LiveData<Resource<Card?>> = Transformations.switchMap(
        cardId,
        { id: Long? ->
            if (id == null) {
                return@switchMap AbsentLiveData.create<Resource<Card?>>()
            } else {
                return@switchMap cardRepository.getCardById(id)
            }
        })

    val cards: LiveData<Resource<List<Card>>> =
        cardRepository.getAll(false)

    fun setCardId(id: Long) {
        // postValue hands the change to the main thread, so cardResource has not switched yet when
        // this call returns.
        cardId.postValue(id)
    }

    fun setUpdating(updating: Boolean) {
        this.updating.postValue(updating)
    }

    fun updateCard(
        month: Int?,
        year: Int?,
        alias: String?,
        name: String?,
        primary: Boolean?
    ): LiveData<Resource<Card>> {
        // If cardResource is unobserved or not loaded yet, nothing is sent and an absent LiveData
        // is returned.
        return if (cardResource.value?.data != null) {
            cardRepository.update(
                cardResource.value!!.data!!.id,
                month,
                year,
                alias,
                name,
                primary
            )
        } else {
            AbsentLiveData.create()
        }
    }

    fun updateCardTsp(
        month: Int?,
        year: Int?,
        alias: String?,
        name: String?,
        billingAddress: String?,
        billingAddress2: String?,
        state: String?,
        city: String?,
        country: String?,
        postCode: String?,
        primary: Boolean?
    ): LiveData<Resource<Card>> {
        // Same guard as updateCard; the billing address fields go to the TSP variant of the
        // update.
        return if (cardResource.value?.data != null) {
            cardRepository.updateTSP(
                cardResource.value!!.data!!.id,
                month,
                year,
                alias,
                name,
                billingAddress,
                billingAddress2,
                state,
                city,
                country,
                postCode,
                primary
            )
        } else {
            AbsentLiveData.create()
        }
    }

    fun getSettings(): LiveData<Resource<SessionData>> {
        return settingsRepository.load(true)
    }

    fun deleteCard(id: Long): LiveData<Resource<Card>> {
        return cardRepository.delete(id)
    }

    fun fetchAuthAccountKey(): Job {
        return viewModelScope.launch {
            val userPCI = userRepository.getPCITokenAsync()
            // An error wins over any data: its code is posted and nothing is saved.
            if (userPCI.error != null) {
                Logger.error("${userPCI.error}: ${userPCI.message}")
                errorCode.postValue(userPCI.error!!.code)
            } else {
                val accountKey = userPCI.data?.accountKey
                if(userPCI.data != null) {
                    // The token is saved before its account key is posted to authAccountKey.
                    pciTokenRepository.save(userPCI.data!!)
                    authAccountKey.postValue(accountKey)
                } else {
                    // Posts a string resource id rather than a server code.
                    errorCode.postValue(R.string.invalid_account_key)
                }
            }
        }
    }

    fun fetchCardHash(paymentData: CardPaymentTokenService.CardPaymentData): Job {
        return viewModelScope.launch {
            val pciPaymentToken = pciPaymentRepository.getPCIPaymentTokenAsync(paymentData)
            if (pciPaymentToken.error != null) {
                Logger.error("${pciPaymentToken.error}: ${pciPaymentToken.message}")
                errorCode.postValue(pciPaymentToken.error!!.code)
            } else {
                // A success that has no token still posts to cardHash, as an empty string, and not
                // to errorCode.
                val hash = pciPaymentToken.data?.token ?: ""
                cardHash.postValue(hash)
            }
        }
    }

    fun loadAcceptedCardTypes(): LiveData<Resource<AcceptedCardTypeResponse>> {
        // The mapping runs only while the returned LiveData is observed; any status other than
        // LOADING, success or error, clears the flag.
        return Transformations.map(cardRepository.operatorCardTypes) { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    loading.postValue(true)
                }

                else -> {
                    loading.postValue(false)
                }
            }
            resource
        }
    }
    fun loadSessions(): LiveData<Resource<List<Session?>?>> {
        // Shares the loading flag with the other loaders, so whichever of them emits last decides
        // its value.
        return Transformations.map(sessionRepository.allNotCached) { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    loading.postValue(true)
                }

                else -> {
                    loading.postValue(false)
                }
            }
            resource
        }
    }
    /**
     * Declared after the loaders that use it, which works because they only touch it when called
     * after construction.
     */
    val loading: MutableLiveData<Boolean?> =
        MutableLiveData()

    init {
        // Posted, so the initial false reaches the main thread after construction rather than at
        // once.
        loading.postValue(false)
    }

    fun addCard(
        cardNumber: String,
        cardScheme: Int?,
        expirationMonth: Int,
        expirationYear: Int,
        cardUUID: String?,
        alias: String?,
        ip: String?,
        duplicateCheckEnabled: Boolean?
    ): LiveData<Resource<Card>> {
        // The country code is read from preferences at call time and sent with the card details.
        return Transformations.map(
            cardRepository.addNew(
                cardNumber,
                cardScheme,
                expirationMonth,
                expirationYear,
                cardUUID,
                alias,
                preferences.getCountryCode(),
                ip,
                duplicateCheckEnabled
            )
        ) { input ->
            when (input.status) {
                Status.LOADING -> {
                    loading.postValue(true)
                }

                else -> {
                    loading.postValue(false)
                }
            }
            input
        }
    }
    fun addCardNonPci(
        body: CardService.AddCardNonPCI
    ): LiveData<Resource<Card>> {
        // Handles loading the same way as addCard, for the non-PCI request body.
        return Transformations.map(
            cardRepository.addNewNonPCI(
                body,
            )
        ) { input ->
            when (input.status) {
                Status.LOADING -> {
                    loading.postValue(true)
                }

                else -> {
                    loading.postValue(false)
                }
            }
            input
        }
    }

}
