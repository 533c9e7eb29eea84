/*
 * Search data types; Address.format joins only the parts that are present.
 */
package searchresult

import com.mapbox.geojson.Point

/** A street address; [format] gives it on one line. */
data class Address(val street: String? = null, val city: String? = null, val postalCode: String? = null) {
    /**
     * Street "1 Main St", postal code "12345" and city "Town" give "1 Main St, 12345 Town". The
     * city alone gives "Town", and no parts give null.
     */
    fun format(): String? = listOfNotNull(street, listOfNotNull(postalCode, city).joinToString(" ").ifEmpty { null })
        .joinToString(", ").ifEmpty { null }
}

/** An address search suggestion; selecting it gives its result. */
data class Suggestion(val id: String, val name: String, val address: Address?, val lat: Double, val lng: Double)

/** The result of a selected suggestion: where it is. */
data class SearchResult(val name: String, val address: Address?, val point: Point)
