/*
 * Base activity that injects its fields and sends analytics events for subclasses, each naming its
 * navigation tag.
 */
package base

import analytics.Analytics
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import di.Injector
import javax.inject.Inject

/** Base of the app's activities: fills their @Inject fields before onCreate and logs their events. */
abstract class BaseActivity : AppCompatActivity() {
    abstract val navigationTag: String

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    private val analytics by lazy { Analytics(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, which can restore fragments that already use these
        // fields.
        Injector.inject(this)
        super.onCreate(savedInstanceState)
    }

    fun logEvent(name: String, params: Bundle) = analytics.logEvent(name, params)
}
