/*
 * Helpers for home page tests: a WorkManager running on the calling thread, a launch that waits
 * for the loaded home page, and view searches by text. texts and find walk the view tree
 * depth-first and skip anything that is not VISIBLE. clickIn climbs from a card title to the
 * ancestor holding a button. nextControllerIntent drains the application's started intents up to
 * the next ControllerActivity one.
 */
package app.lorvotor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import io.parking.core.launchApp
import io.parking.core.pager
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.waitUntil
import io.parking.server.StubServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** WorkManager on the calling thread with an in-memory database, for this test only. */
fun useTestWorkManager() {
    // Both executors run each task at once on the calling thread, so enqueue and cancel finish
    // before the call returns.
    val config = Configuration.Builder().setExecutor { it.run() }.setTaskExecutor { it.run() }.build()
    // setDelegate replaces the instance that getInstance returns; per the doc comment above, this
    // instance uses an in-memory database.
    WorkManagerImpl.setDelegate(WorkManagerImpl(RuntimeEnvironment.getApplication(), config, WorkManagerTaskExecutor(config.taskExecutor), true))
}

fun stopTestWorkManager() {
    WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication()).workDatabase.close()
    // Clearing the delegate lets the next test install its own.
    WorkManagerImpl.setDelegate(null)
}

/**
 * get waits for the query's future, which returns every WorkInfo enqueued under that unique name.
 */
fun uniqueWork(name: String): List<WorkInfo> = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork(name).get()

/** The app started as the launcher does, on its home page once the sessions are in. */
fun startHome(server: StubServer): FragmentActivity {
    val activity = launchApp(server).get() as FragmentActivity
    waitUntil { activity.pager() != null && activity.home().viewModel.sessionState.value?.isLoading == false }
    // Drains everything started during launch, so later nextControllerIntent calls see only
    // intents from the test's own taps.
    while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
    return activity
}

/**
 * single fails unless exactly one HomeFragment is attached.
 */
fun FragmentActivity.home() = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

/** The texts shown under [this]. */
fun View.texts(): List<String> = when {
    // An INVISIBLE or GONE view hides its whole subtree.
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The shown view whose own text, or whose child's, is [text]. */
fun View.find(text: String): View? = when {
    visibility != View.VISIBLE -> null
    this is TextView && this.text.toString() == text -> this
    // The first match in child order wins, so a text shown twice resolves to the earlier one.
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
    else -> null
}

/** Clicks the button [button] of the card titled [card]. */
fun Activity.clickIn(card: String, button: String) {
    var view = window.decorView.find(card)!!
    // Climbs until the ancestor also contains the button, so the button must lie under some
    // ancestor of the title.
    while (view.find(button) == null) view = view.parent as View
    view.find(button)!!.performClick()
}

/** Opens the quick park sheet and lets it settle. */
fun Activity.expandSheet() {
    findViewById<View>(io.parking.core.R.id.toggle_button).performClick()
    // One second of looper time lets the sheet's expansion finish.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}

/**
 * Intents before the match are consumed and lost, while later ones stay queued.
 */
fun nextControllerIntent(): Intent? = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
    .firstOrNull { it.component?.className == ControllerActivity::class.java.name }
