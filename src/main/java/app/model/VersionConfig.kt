package app.model

/** One entry of the version configuration: the versions of the app a platform should run. */
data class VersionConfig(val platform: String? = null, val minimumVersion: String? = null, val latestVersion: String? = null)
