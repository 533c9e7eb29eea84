/*
 * Drives the terms screen through screenState. bindView starts the terms request and picks the
 * first screen. A guest gets the combined documents screen. A signed-in account gets the terms,
 * unless TermsAcceptanceTracker records them as accepted, in which case it gets the privacy
 * policy. advance moves on to the privacy policy, and a successful acceptDocuments sets a null
 * screen. documents is public and mutable, and its contents drive Settings and the extra links.
 */
package app.terms

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import app.acceptance.TermsAcceptanceTracker
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.auth.AuthRepository
import io.parking.core.data.termsconditions.TermsAndConditions
import io.parking.core.data.termsconditions.TermsRepository
import javax.inject.Inject

/**
 * The legal documents to accept. A signed-in account reads the terms, then the privacy policy, and
 * accepting records both on the back end; a guest sees both as links and accepting leads on to sign-in.
 */
class TermsViewModel @Inject constructor(private val termsRepository: TermsRepository, private val authRepository: AuthRepository) : ViewModel() {
    /**
     * A null screen means no document is due.
     */
    class State(val screen: DocumentScreen?)

    /** How the documents flow ends. */
    inner class Settings {
        /** Accepting leads on to sign-in (a guest has no account to record it for). */
        fun hasGetStartedFlow() = !authRepository.isSignedIn

        /** The terms are the last document to read. */
        fun isFinishFlow() = documents.none { it.type == PRIVACY_POLICY }
    }

    val settings = Settings()
    val screenState = MutableLiveData<State>()
    /**
     * Starts as an empty LiveData and is replaced on each bindView, so observers must subscribe
     * after binding.
     */
    var documentsResource: LiveData<Resource<List<TermsAndConditions>>> = MutableLiveData()
        private set
    var documents = mutableListOf<TermsAndConditions>()

    val userId get() = authRepository.userId

    /** Starts the flow for a screen that shows: loads the documents and shows the first one due. */
    fun bindView(@Suppress("UNUSED_PARAMETER") view: View) {
        documentsResource = termsRepository.getTerms()
        reset()
    }

    /** Records that the account accepted the documents [ids]; once done, no document is due. */
    fun acceptDocuments(ids: List<Long>): LiveData<Resource<Unit>> = Transformations.map(termsRepository.accept(ids)) {
        // The map runs only while the returned LiveData is observed, so the screen state changes
        // only if the caller observes it.
        if (it.status == Status.SUCCESS) screenState.value = State(null)
        it
    }

    /** From the terms on to the privacy policy. */
    fun advance() {
        screenState.value = State(DocumentScreen.PRIVACY_POLICY_SCREEN)
    }

    /** Back to the first document due: the privacy policy once the terms were accepted on this device. */
    fun reset() {
        screenState.value = State(
            when {
                !authRepository.isSignedIn -> DocumentScreen.DEFAULT_DOCUMENTS_SCREEN
                TermsAcceptanceTracker(userId).isAccepted() -> DocumentScreen.PRIVACY_POLICY_SCREEN
                else -> DocumentScreen.TERMS_AND_CONDITIONS_SCREEN
            }
        )
    }

    /** The links to the documents show once there are documents to open. */
    fun showExtraLinks() = documents.isNotEmpty()

    companion object {
        const val PRIVACY_POLICY = "Privacy Policy"
    }
}
