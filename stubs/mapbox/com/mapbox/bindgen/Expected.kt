// Stands in for com.mapbox.bindgen (Expected, None) of the Mapbox SDK (not served): the members the app uses.
package com.mapbox.bindgen

/** A value or an error. */
class Expected<E, V>(val error: E? = null, val value: V? = null)

object None
