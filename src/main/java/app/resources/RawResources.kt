/*
 * Gives raw resource ids one place to be read from.
 */
package app.resources

import io.parking.core.R

object RawResources {
    /** The version configuration bundled with the app, read until one is downloaded. */
    val VERSION_CONFIG = R.raw.version_config
}
