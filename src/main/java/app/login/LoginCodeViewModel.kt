/*
 * Holds the state of the code-entry screen. setAuthParams must run first, since verify and
 * sendCode read the lateinit method and value. onCodeChanged keeps the typed code and flags when
 * it reaches six characters. verify then sends it through the auth repository and turns the answer
 * into a navigation event or an error on the shared errors LiveData. sendCode requests another
 * code and reports its progress on one of two status LiveData, chosen by the sign-in method.
 */
package app.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.parking.core.data.Status
import io.parking.core.data.auth.AuthRepository
import io.parking.core.data.auth.AuthService
import io.parking.core.data.auth.CredentialException
import io.parking.core.data.auth.InvalidInputException
import io.parking.core.data.auth.UnknownErrorException
import io.parking.core.data.auth.WrongCredentialException
import javax.inject.Inject

/** The code screen's state: the contact the code went to, the code typed so far, verification and resends. */
class LoginCodeViewModel @Inject constructor(private val authRepository: AuthRepository) : ViewModel() {
    lateinit var authMethod: AuthService.Method
    lateinit var value: String
    var iso: String? = null
    private var code = ""

    /** True once the code is complete: the screen verifies it. */
    val submitted = MutableLiveData(false)
    val loading = MutableLiveData(false)
    val errors = MutableLiveData<CredentialException?>()
    val smsSendStatus = MediatorLiveData<Status>()
    val emailSendStatus = MediatorLiveData<Status>()

    fun setAuthParams(method: AuthService.Method, value: String, iso: String?) {
        authMethod = method
        this.value = value
        this.iso = iso
        // Resetting through onCodeChanged also sets submitted back to false, so new parameters
        // start from an empty code.
        onCodeChanged("")
        loading.value = false
        errors.value = null
    }

    fun onCodeChanged(code: String) {
        this.code = code
        submitted.value = code.length == CODE_LENGTH
    }

    /** Verifies the code typed: the event tells whether the account is new, with its id; errors go to [errors]. */
    fun verify(): LiveData<NavigationEvent?> {
        val result = MediatorLiveData<NavigationEvent?>()
        // A second call while one is running gets a LiveData that never emits, so only one
        // verification runs at a time.
        if (loading.value == true) return result
        if (code.length != CODE_LENGTH) {
            // For example, a five-digit code fails here with an error carrying the expected length
            // of 6, and no repository call is made.
            errors.value = InvalidInputException(CODE_LENGTH)
            return result
        }
        errors.value = null
        loading.value = true
        val verification = authRepository.verify(authMethod, value, code)
        // MediatorLiveData observes its sources only while it has an active observer. The caller
        // must therefore observe the result, or this block never runs and loading stays true.
        result.addSource(verification) {
            if (it.status == Status.LOADING) return@addSource
            loading.value = false
            // Dropping the source after the first final answer means later emissions from the
            // repository cannot fire a second event.
            result.removeSource(verification)
            val credentials = it.data
            if (credentials != null) {
                result.value = NavigationEvent(if (credentials.newUser) NavigationEvent.Kind.NEW else NavigationEvent.Kind.EXISTING, credentials.userId)
            } else {
                // A 401 becomes a wrong-credential error. Any other failure, or no data without an
                // error, is reported as unknown.
                errors.value = if (it.error?.code == 401) WrongCredentialException() else UnknownErrorException()
            }
        }
        return result
    }

    /** Sends a new code the same way as before, or by a phone call ([call]). */
    fun sendCode(call: Boolean = false) {
        // Phone sign-in reports both SMS and call resends on the SMS status.
        val status = if (authMethod == AuthService.Method.EMAIL) emailSendStatus else smsSendStatus
        val channel = when {
            authMethod == AuthService.Method.EMAIL -> AuthService.Channel.EMAIL
            call -> AuthService.Channel.CALL
            else -> AuthService.Channel.SMS
        }
        val send = authRepository.requestCode(authMethod, value, channel)
        status.addSource(send) {
            status.value = it.status
            // The status shows LOADING until the request ends. The source is then removed, so a
            // finished request stops feeding the status.
            if (it.status != Status.LOADING) status.removeSource(send)
        }
    }

    /** [value]: the account's id. */
    class NavigationEvent(val type: Kind?, val value: Long?) {
        enum class Kind { EXISTING, NEW }
    }

    companion object {
        const val CODE_LENGTH = 6
    }
}
