/*
 * Conductor controller that lists finished sessions. onViewCreated connects a SessionAdapter to
 * the list, observes the repository's sessions, and subscribes to a PublishSubject that the
 * adapter fills with row taps. Each tap's Triple is unpacked and sent as extras to
 * ControllerActivity's session detail controller. The V3 rate-picker flag is read from preferences
 * at the moment of the tap.
 */
package history

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.session.ui.isSessionActive
import app.session.ui.sortSessionsByEndTime
import base.PaymentBaseController
import io.parking.core.R
import io.parking.core.data.Status
import io.parking.core.data.session.SessionRepository
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.activities.controller.ControllerActivity.Companion.Controller
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import settings.Preferences

/** The user's past sessions, latest first; a row opens that session's detail. */
class ParkingHistoryController : PaymentBaseController() {
    @Inject
    lateinit var sessionRepository: SessionRepository

    @Inject
    lateinit var preferences: Preferences

    /**
     * Passed to SessionAdapter, which publishes row taps on it; the subscription is kept in
     * disposables.
     */
    private val rowTaps = PublishSubject.create<SessionAdapter.Event>()

    override val screenName = "parking_history"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View = inflater.inflate(R.layout.parking_history, container, false)

    override fun onViewCreated(view: View) {
        setupToolbar(view.findViewById(R.id.toolbar), true)
        val adapter = SessionAdapter(rowTaps)
        view.findViewById<RecyclerView>(R.id.history_list).let {
            it.layoutManager = LinearLayoutManager(view.context)
            it.adapter = adapter
        }
        sessionRepository.getSessions().observe(this) { result ->
            when (result.status) {
                Status.SUCCESS -> {
                    // Active sessions are dropped before sorting. Null data counts as empty, which
                    // shows the empty-history message.
                    adapter.sessions = result.data.orEmpty().filter { !it.isSessionActive() }.sortSessionsByEndTime()
                    view.findViewById<TextView>(R.id.history_empty).visibility = if (adapter.sessions.isEmpty()) View.VISIBLE else View.GONE
                }
                // An error shows a message and leaves the list as it was.
                Status.ERROR -> showError(R.string.sessions_unavailable)
                else -> Unit
            }
        }
        // The casts follow the payload order: Long id, nullable String platform id, Boolean open
        // flag. A payload of any other shape throws ClassCastException.
        disposables.add(rowTaps.subscribe { event ->
            val (id, platformSessionId, isOpenSession) = event.data as Triple<*, *, *>
            startActivity(
                Intent(activity, ControllerActivity::class.java)
                    .putExtra(ControllerActivity.CONTROLLER_KEY, Controller.SESSION_DETAIL_CONTROLLER)
                    .putExtra(ControllerActivity.BUNDLE_SESSION_ID, id as Long)
                    .putExtra(ControllerActivity.BUNDLE_PLATFORM_SESSION_ID, platformSessionId as String?)
                    .putExtra(ControllerActivity.BUNDLE_IS_OPEN_SESSION, isOpenSession as Boolean)
                    .putExtra(ControllerActivity.BUNDLE_IS_APP_USING_V3_RATEPICKER, preferences.isUsingV3RatePicker)
            )
        })
    }
}
