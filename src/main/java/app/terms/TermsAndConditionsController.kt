/*
 * Runs the legal-documents step of sign-up as a Conductor controller, swapping scenes into the
 * content container of an empty placeholder view. The view model's screen state picks the scene: a
 * page of links to the documents, the terms in a WebView, or the privacy policy in a WebView with
 * the toolbar shown. onViewCreated must run first: it keeps the title and accept button, loads the
 * documents and subscribes the accept button. Depending on the screen, an accept click advances
 * the view model, opens a get-started controller or accepts all documents. onAttach then follows
 * state changes, and onDetach and onDestroyView undo state and the click subscription.
 */
package app.terms

import app.login.GetStartedType
import base.PaymentBaseController
import navigation.MainNavigationEventHandler
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.transition.Scene
import app.R
import app.session.ui.clicksThrottled
import app.session.ui.showScene
import app.terms.DocumentScreen.DEFAULT_DOCUMENTS_SCREEN
import app.terms.DocumentScreen.PRIVACY_POLICY_SCREEN
import app.terms.DocumentScreen.TERMS_AND_CONDITIONS_SCREEN
import app.document.DocumentArgs
import app.document.DocumentRouter
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.appbar.MaterialToolbar
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.termsconditions.TermsAndConditions
import io.parking.core.data.reObserve
import io.parking.core.ui.widgets.AlphaButton
import io.parking.core.ui.widgets.LoadingButton
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import app.acceptance.TermsAcceptanceTracker
import app.getstarted.EmailGetStarted
import app.getstarted.SocialGetStarted

class TermsAndConditionsController(args: Bundle) : PaymentBaseController(args) {
    companion object {
        /**
         * Bundle keys read back in routeToGetStarted.
         */
        private const val ARG_FB_AVAILABLE = "fbAvailable"
        private const val ARG_GET_STARTED_TYPE = "getStartedType"

        /**
         * getStartedType must be the name of a GetStartedType constant, since routeToGetStarted
         * parses it with valueOf, which throws on any other string.
         */
        fun newInstance(fbAvailable: Boolean = false, getStartedType: String = GetStartedType.PHONE.name): TermsAndConditionsController {
            return TermsAndConditionsController(Bundle().apply {
                putBoolean(ARG_FB_AVAILABLE, fbAvailable)
                putString(ARG_GET_STARTED_TYPE, getStartedType)
            })
        }
    }

    override val screenName = "login_terms_and_conditions"
    /**
     * Each state change builds the scene for that screen. The enter actions check isInitialized
     * because titleTextView and acceptButton are only assigned in onViewCreated. The default
     * screen loads no document and only wires the link buttons.
     */
    private val stateObserver: Observer<TermsViewModel.State> = Observer { state: TermsViewModel.State ->
        when (state.screen) {
            PRIVACY_POLICY_SCREEN -> {
                toolbar?.setVisibility(View.VISIBLE)
                val scene = createScene(R.layout.terms_conditions_two)
                scene.setEnterAction(Runnable {
                    // Title
                    if (::titleTextView.isInitialized) {
                        this.titleTextView.setText(R.string.developer_web_privacy_policy)
                    }
                    // Set up Agree Button
                    if (::acceptButton.isInitialized) {
                        acceptButton.setButtonText(getString(R.string.accept_and_continue))
                        // Accept starts disabled. loadDocument turns it back on: its scroll
                        // listener at the end of the page (API 23+), older versions at once.
                        acceptButton.isEnabled = false
                        loadDocument(scene, "Privacy Policy", "privacy.html")
                    }
                })
                scene.showScene(getActivity(), null)
            }
            TERMS_AND_CONDITIONS_SCREEN -> {
                toolbar?.setVisibility(View.GONE)
                val scene = createScene(R.layout.fragment_terms_and_conditions)
                scene.setEnterAction(Runnable {
                    // Title
                    if (::titleTextView.isInitialized) {
                        this.titleTextView.setText(R.string.developer_web_terms_of_service)
                    }
                    // Set up Agree Button
                    if (::acceptButton.isInitialized) {
                        acceptButton.setButtonText(getString(R.string.agree_continue))
                        acceptButton.isEnabled = false
                        loadDocument(scene, "Terms of Service", "terms.html")
                    }
                })
                scene.showScene(getActivity(), null)
            }
            DEFAULT_DOCUMENTS_SCREEN -> {
                val scene = createScene(R.layout.fragment_terms_link)
                scene.showScene(getActivity(), null)
                bindDocumentButtons(scene)
            }
            else -> {}
        }
    }

    /**
     * canScrollVertically treats a positive direction as asking whether the content can still
     * scroll down.
     */
    private enum class ScrollDirection(val direction: Int) {
        Downwards(1);
    }

    /**
     * Holds the accept button's click subscription. It is replaced on every documents update and
     * disposed with the view.
     */
    private var disposable: Disposable? = null
    private lateinit var titleTextView: TextView
    @Inject
    lateinit var viewModel: TermsViewModel
    private lateinit var acceptButton: LoadingButton
    @Inject
    lateinit var navigationEventHandler: MainNavigationEventHandler

    /**
     * Needs both the controller's view and its activity. The !! operators throw if either is gone.
     * The transition library may hand back the Scene it already made for the same root and layout.
     */
    private fun createScene(layoutResId: Int): Scene {
        val sceneRoot = view?.findViewById<ViewGroup>(R.id.content)
        return Scene.getSceneForLayout(sceneRoot!!, layoutResId, getActivity()!!)
    }

    private fun loadDocument(scene: Scene, documentType: String, documentFile: String) {
        val webView: WebView? = scene.sceneRoot.findViewById<WebView>(R.id.web_view)

        // hide the horizontal scroll bar:
        webView?.setHorizontalScrollBarEnabled(false)

        // enable new scroll change listener when available:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && webView != null) {
            webView.setOnScrollChangeListener(object : View.OnScrollChangeListener {
                override fun onScrollChange(
                    view: View?,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    // Re-evaluated on every scroll. Example: at the bottom, canScrollVertically(1)
                    // is false, so accept is enabled. Scrolling back up makes it true again and
                    // disables the button.
                    acceptButton.isEnabled = !webView.canScrollVertically(
                        ScrollDirection.Downwards.direction
                    )
                }
            })
        } else {
            // Without scroll change events the end of the page cannot be seen, so accept is enabled.
            acceptButton.isEnabled = true
        }

        val content = viewModel.documents.firstOrNull { it.type == documentType }?.content

        if (content != null) {
            // With a null base URL the HTML is shown as given, declared as UTF-8.
            webView?.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", null, null)
        } else if (webView != null) {
            webView.loadUrl("file:///android_asset/$documentFile")
        }
    }

    /**
     * If the type argument is missing, nothing happens. EMAIL opens the email controller, and any
     * other type, the default PHONE included, opens the social one. replaceTopController swaps
     * this controller out rather than pushing on top of it.
     */
    private fun routeToGetStarted() {
        val getStartedType = args.getString(ARG_GET_STARTED_TYPE)
        getStartedType?.let {
            val fbAvailable = args.getBoolean(ARG_FB_AVAILABLE)
            val controller = when (GetStartedType.valueOf(it)) {
                GetStartedType.EMAIL -> EmailGetStarted.newInstance(fbAvailable = fbAvailable)
                else -> SocialGetStarted.newInstance(fbAvailable = fbAvailable)
            }
            router.replaceTopController(
                RouterTransaction.with(controller)
            )
        }
    }

    private fun acceptDocuments() {
        // Accepts every loaded document at once, not only the one on screen, and goes on once
        // the back end recorded it.
        val ids = viewModel.documents.map { it.id }
        // Only a SUCCESS result moves on; other statuses are ignored here. With no documents
        // loaded an empty id list is sent.
        viewModel.acceptDocuments(ids).observe(this) { result ->
            if (result.status == Status.SUCCESS) getActivity()?.let { navigationEventHandler.onTermsAccepted(it) }
        }
    }

    private fun subscribeAcceptButton(view: View) {
        // This runs on every documents update, so the previous subscription is disposed first to
        // keep only one click handler.
        disposable?.dispose()
        val button = view.findViewById<LoadingButton>(R.id.agreeButton)
        // The button is found in the controller's root view. If it is missing, the subscription
        // becomes null and clicks do nothing.
        disposable = button?.button?.clicksThrottled()?.subscribe {
            when (viewModel.screenState.value?.screen) {
                // On the links or privacy screen, accept either opens the get-started flow or
                // accepts everything, depending on the settings.
                DEFAULT_DOCUMENTS_SCREEN,
                PRIVACY_POLICY_SCREEN -> {
                    analytics.logEvent("login_terms_and_conditions_accept")
                    if (viewModel.settings.hasGetStartedFlow()) {
                        routeToGetStarted()
                    } else {
                        acceptDocuments()
                    }
                }
                TERMS_AND_CONDITIONS_SCREEN -> {
                    // Acceptance of the terms is recorded for this user before finishing or moving
                    // to the next screen. onDetach clears it again if the user leaves from the
                    // privacy screen.
                    TermsAcceptanceTracker(viewModel.userId).setAccepted(true)
                    if (viewModel.settings.isFinishFlow()) {
                        acceptDocuments()
                    } else {
                        viewModel.advance()
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Only documents typed exactly "Privacy Policy" or "Terms of Service" wire a button; other
     * types are skipped. Each listener captures its document, so if two share a type, the later
     * one's listener wins. A button whose document is absent gets no listener.
     */
    private fun bindDocumentButtons(scene: Scene) {
        viewModel.documents.forEach {
            when (it.type) {
                "Privacy Policy" -> {
                    scene.sceneRoot.findViewById<AlphaButton>(R.id.privacyPolicy_button)?.setOnClickListener { _ ->
                        analytics.logEvent("login_privacy_policy_selected")
                        val content = it.content
                        if (content != null) {
                            DocumentRouter.open(router, DocumentArgs.create(content = content))
                        } else {
                            DocumentRouter.open(router, DocumentArgs.create(fileName = "privacy.html"))
                        }
                    }
                }
                "Terms of Service" -> {
                    scene.sceneRoot.findViewById<AlphaButton>(R.id.termsOfService_button)?.setOnClickListener { _ ->
                        analytics.logEvent("login_terms_selected")
                        val content = it.content
                        if (content != null) {
                            DocumentRouter.open(router, DocumentArgs.create(content = content))
                        } else {
                            DocumentRouter.open(router, DocumentArgs.create(fileName = "terms.html"))
                        }
                    }
                }
            }
        }

        // Hide the link buttons unless extra links are enabled
        scene.sceneRoot.findViewById<View>(R.id.linksAlertButtons).setVisibility(if (viewModel.showExtraLinks()) View.VISIBLE else View.GONE)
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        val toolbar: MaterialToolbar? = view.findViewById(R.id.toolbar)
        // The layout must have a toolbar; it starts hidden and only the privacy screen shows it.
        setupToolbar(toolbar!!, true)
        toolbar.setVisibility(View.GONE)
        titleTextView = view.findViewById(R.id.title)
        acceptButton = view.findViewById(R.id.agreeButton)

        viewModel.bindView(view)
        // A null list, as while loading or on error, clears the documents and still shows the
        // scene with bundled files. An empty list is ignored and keeps the earlier documents.
        viewModel.documentsResource.reObserve(this) { tncs: Resource<List<TermsAndConditions>> ->
            val data = tncs.data
            // Skip empty document lists
            if (data != null && data.isEmpty()) return@reObserve
            viewModel.documents = data?.toMutableList() ?: mutableListOf()
            subscribeAcceptButton(view)
            // Show legal view with appropriate scene
            when (viewModel.screenState.value?.screen) {
                DEFAULT_DOCUMENTS_SCREEN -> {
                    val scene = createScene(R.layout.fragment_terms_link)
                    scene.showScene(getActivity(), null)
                    bindDocumentButtons(scene)
                }
                TERMS_AND_CONDITIONS_SCREEN -> {
                    val scene = createScene(R.layout.fragment_terms_and_conditions)
                    scene.showScene(getActivity(), null)
                    loadDocument(scene, "Terms of Service", "terms.html")
                }
                PRIVACY_POLICY_SCREEN -> {
                    toolbar.setVisibility(View.VISIBLE)
                    val scene = createScene(R.layout.terms_conditions_two)
                    scene.showScene(getActivity(), null)
                    loadDocument(scene, "Privacy Policy", "privacy.html")
                }
                // No screen state yet, so the placeholder stays until stateObserver picks a
                // screen.
                null -> {}
            }
        }
    }

    /**
     * Only a placeholder; the real screens are scenes swapped into its content container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View = inflater.inflate(R.layout.fragment_empty_state, container, false)

    override fun onDetach(view: View) {
        // Leaving while on the privacy screen withdraws the recorded acceptance and resets the
        // view model, so the terms must be accepted again.
        if (viewModel.screenState.value?.screen == PRIVACY_POLICY_SCREEN) {
            TermsAcceptanceTracker(viewModel.userId).setAccepted(false)
            viewModel.reset()
        }
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // Stops the accept button's click subscription once its view is gone.
        disposable?.dispose()
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Scene changes start only while attached; the observer is tied to this controller's
        // lifecycle.
        viewModel.screenState.observe(this, stateObserver)
    }
}
