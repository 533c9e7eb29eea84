// Stands in for com.mapbox.common.MapboxOptions of the Mapbox SDK (not served): the members the app uses.
package com.mapbox.common

object MapboxOptions {
    var accessToken: String = ""
}
