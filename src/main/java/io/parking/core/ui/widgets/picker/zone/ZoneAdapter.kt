/*
 * Builds the zone picker's rows in a fixed order: the location request, then nearby zones, then
 * recent zones, then a search row for the typed text.
 */
package io.parking.core.ui.widgets.picker.zone

import io.parking.core.data.zone.Zone

/** Turns what the zone picker knows into its rows, nearby zones first. */
object ZoneAdapter {
    /**
     * The search row is added only when the text is not empty and matches no nearby zone's number.
     * For example, entry "123" with nearby numbers ["100"] ends the list with TYPE_NO_NEARBY
     * "123". Recent zones are not checked.
     */
    fun items(nearby: List<Zone>, recent: List<Zone>, entry: String, askLocation: Boolean): List<Item> =
        (if (askLocation) listOf(Item(ItemType.TYPE_LOCATION, null, "")) else emptyList()) +
            nearby.map { Item(ItemType.TYPE_NEARBY, it, it.number) } +
            recent.map { Item(ItemType.TYPE_RECENT, it, it.number) } +
            (if (entry.isNotEmpty() && nearby.none { it.number == entry }) listOf(Item(ItemType.TYPE_NO_NEARBY, null, entry)) else emptyList())

    /** A row: a zone, the typed text to search for (TYPE_NO_NEARBY), or the request for location. */
    data class Item(val type: ItemType, val zone: Zone?, val text: String)

    /**
     * Only TYPE_NEARBY and TYPE_RECENT rows carry a zone; the other two have a null zone.
     */
    enum class ItemType { TYPE_NEARBY, TYPE_RECENT, TYPE_NO_NEARBY, TYPE_LOCATION }
}
