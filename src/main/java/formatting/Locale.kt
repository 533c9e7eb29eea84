package formatting

import android.content.Context
import java.util.Locale

/** The locale of the app's resources. */
fun currentLocale(context: Context): Locale = context.resources.configuration.locales[0]
