/*
 * Folds actions into new OpenSessionState values by copying the current state with one field
 * replaced. Each fetch action sets the field named after it, and a null payload leaves the state
 * as it was. ActionClearSession always drops the sessions, and unmatched actions return the input
 * unchanged. The companion object declares the action types, each passing its payload up as the
 * Action's data.
 */
package app.opensession

import io.parking.core.mvi.Action
import io.parking.core.data.Resource
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.session.Session
import io.parking.core.data.user.GatedToken
import io.parking.core.data.user.User
import io.parking.core.data.wallet.Offer
import io.parking.core.data.wallet.Wallet

class OpenSessionReducer {
    fun reduce(state: OpenSessionState, action: Action<*>): OpenSessionState {
        var newState = state
        // Only the field matching the action changes. All others carry over through copy.
        when (action) {
            is ActionAvailableCardsFetched -> action.data?.let {
                newState = state.copy(cards = it)
            }
            is ActionOffersFetched -> action.data?.let {
                newState = state.copy(offers = it)
            }
            is ActionWalletsFetched -> action.data?.let {
                newState = state.copy(wallets = it)
            }
            is ActionRegisterGatedParking -> action.data?.let { newState = state.copy(gatedToken = it) }
            is ActionGetUser -> action.data?.let { newState = state.copy(user = it) }
            is ActionSessions -> action.data?.let {
                newState = state.copy(sessions = it)
            }
            is ActionLoading -> action.data?.let { newState = state.copy(loading = it) }
            is ActionClearSession -> newState = state.copy(
                sessions = null
            )
             else -> {}
        }
        // The input instance itself comes back when no branch replaced it.
        return newState
    }

    /**
     * Each action's constructor value is also its Action data, which reduce reads.
     */
    companion object {
        data class ActionAvailableCardsFetched(val cards: Resource<List<Card>?>) : Action<Resource<List<Card>?>>(cards)
        data class ActionLoading(val loading: Boolean) : Action<Boolean>(loading)
        data class ActionWalletsFetched(val wallets: Resource<List<Wallet>?>) : Action<Resource<List<Wallet>?>>(wallets)
        data class ActionOffersFetched(val offers: Resource<List<Offer>?>) : Action<Resource<List<Offer>?>>(offers)
        data class ActionRegisterGatedParking(val gatedToken: Resource<GatedToken?>) : Action<Resource<GatedToken?>>(gatedToken)
        data class ActionGetUser(val user: Resource<User?>) : Action<Resource<User?>>(user)
        data class ActionSessions(val sessions: List<Session>?) : Action<List<Session>?>(sessions)
        /**
         * Its payload defaults to null and reduce never reads it.
         */
        data class ActionClearSession(val session: Any? = null) : Action<Any?>(session)
    }
}
