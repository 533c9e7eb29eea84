package ratesource

/** Where the back end's legacy rates come from ([details]: what it says of that source). */
data class RateSource(val details: String? = null)
