/*
 * Holds the profile screen's state. user reloads the account each time it gains an active
 * observer, and is also set from a successful save. updateUser turns the repository's Resource
 * stream into a single Boolean, toggles isSaving around it, and maps failures to ProfileError by
 * HTTP code. Onboarding completion is a plain in-memory flag that the screen sets and reads.
 */
package app.profile

import android.content.Context
import android.telephony.TelephonyManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.auth.AuthRepository
import io.parking.core.data.payments.cards.Card
import io.parking.core.data.payments.cards.CardRepository
import io.parking.core.data.user.User
import io.parking.core.data.user.UserRepository
import io.parking.core.data.user.UserService
import java.util.Locale
import javax.inject.Inject

/** The signed-in account's profile: load, save, delete, log out, and whether onboarding is done. */
class ProfileViewModel @Inject constructor(
    private val context: Context,
    private val userRepository: UserRepository,
    private val cardRepository: CardRepository,
    private val authRepository: AuthRepository,
) : ViewModel() {
    enum class ProfileError { INVALID_INPUT, SERVER_ERROR, SPLIT_ACCOUNT_ERROR }

    /** The user, loaded again each time a screen starts observing, and as saved. */
    val user: MediatorLiveData<User> = object : MediatorLiveData<User>() {
        override fun onActive() {
            super.onActive()
            // Each activation makes a fresh repository request. The source is dropped once it
            // stops LOADING, so later activations add a new source instead of stacking observers.
            val load = userRepository.load()
            addSource(load) {
                // Answers without data leave the previous user in place.
                it.data?.let { user -> value = user }
                if (it.status != Status.LOADING) removeSource(load)
            }
        }
    }
    val isSaving = MutableLiveData(false)
    val errorResult = MutableLiveData<ProfileError>()
    private var onboardingComplete = false

    /** The user's cards (onboarding is complete once there is one). */
    val cards: LiveData<Resource<List<Card>>> get() = cardRepository.getAll(false)

    /** The country of the SIM card, else of the locale. */
    fun getDefaultCountryIso(): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simCountryIso.uppercase().ifEmpty { getCountryIso() }

    /** The country of the locale. */
    fun getCountryIso(): String = Locale.getDefault().country

    fun setOnboardingComplete(complete: Boolean) {
        onboardingComplete = complete
    }

    fun getOnboardingComplete() = onboardingComplete

    /** Saves the profile: true once saved, false (and an [errorResult]) if not. */
    fun updateUser(updates: UserService.UserUpdates): LiveData<Boolean> {
        val saved = MediatorLiveData<Boolean>()
        val update = userRepository.update(updates)
        isSaving.value = true
        saved.addSource(update) {
            // Intermediate LOADING answers are ignored, so isSaving stays true and saved stays
            // unset until the final answer.
            if (it.status == Status.LOADING) return@addSource
            isSaving.value = false
            saved.removeSource(update)
            // For example, an error with code 409 gives SPLIT_ACCOUNT_ERROR; a missing error or
            // any other code gives SERVER_ERROR.
            if (it.status == Status.ERROR) errorResult.value = when (it.error?.code) {
                422 -> ProfileError.INVALID_INPUT
                409 -> ProfileError.SPLIT_ACCOUNT_ERROR
                else -> ProfileError.SERVER_ERROR
            }
            it.data?.let { profile -> user.value = profile }
            saved.value = it.status == Status.SUCCESS
        }
        return saved
    }

    fun deleteAccount(): LiveData<Resource<Unit>> = userRepository.delete()

    fun logOut() = authRepository.logOut()
}
