/*
 * A picker view that rebuilds its whole list of zone rows from eight pieces of state each time any
 * setter runs. Every setter passes its change to update. update applies the change and asks
 * ZoneAdapter.items for the rows. Nearby zones count only when nearbyEnabled and locationEnabled
 * are both true, and the location row is asked for while permission is not granted. The rows are
 * then shown with their labels, and the first row that is not the location row goes to the
 * listener. A tap on the location row asks the listener for location, and a tap on any other row
 * is reported as selected.
 */
package io.parking.core.ui.widgets.picker.zone

import android.content.Context
import android.util.AttributeSet
import io.parking.core.R
import io.parking.core.data.zone.Zone
import io.parking.core.ui.widgets.picker.zone.ZoneAdapter.ItemType
import pickers.Picker

/**
 * The zones to pick from: nearby ones (when enabled and the location is known), recent ones, the
 * typed number to search for, and a row asking for location when it is not granted.
 */
class ZonePicker(context: Context, attrs: AttributeSet?) : Picker<ZoneAdapter.Item>(context, attrs) {
    /**
     * Null until setListener runs; every callback below is skipped while it is null.
     */
    private var listener: Listener? = null
    private var nearby = emptyList<Zone>()
    private var recent = emptyList<Zone>()
    /**
     * The typed zone text, handed to ZoneAdapter.items on every rebuild; empty at first.
     */
    private var entry = ""
    /**
     * Put into the search row's label together with that row's own text.
     */
    private var phrase = ""
    private var nearbyEnabled = false
    private var locationEnabled = false
    private var permissionEnabled = false

    /**
     * Setting the listener also rebuilds the list, so the new listener at once gets onItemChanged
     * for the current rows.
     */
    fun setListener(listener: Listener) = update { this.listener = listener }
    fun setLocationPhrase(phrase: String) = update { this.phrase = phrase }
    fun setZoneEntryText(text: String) = update { entry = text }
    fun setNearbyZones(zones: List<Zone>) = update { nearby = zones }
    fun setRecentZones(zones: List<Zone>) = update { recent = zones }
    fun setNearbyEnabled(enabled: Boolean) = update { nearbyEnabled = enabled }
    fun setLocationEnabled(enabled: Boolean) = update { locationEnabled = enabled }
    fun setLocationPermissionEnabled(enabled: Boolean) = update { permissionEnabled = enabled }

    /**
     * Each setter calls this, so setting three values in a row rebuilds and reports three times;
     * the change must run before the rows are built so they see it.
     */
    private fun update(change: () -> Unit) {
        change()
        // Example: with nearbyEnabled true but locationEnabled false, an empty list is passed, so
        // the stored nearby zones stay hidden (not cleared) until location is enabled again.
        val items = ZoneAdapter.items(if (nearbyEnabled && locationEnabled) nearby else emptyList(), recent, entry, !permissionEnabled)
        show(items, { label(it) }) { if (it.type == ItemType.TYPE_LOCATION) listener?.onLocationRequested() else listener?.onItemSelected(it) }
        // Null when there are no rows or only the location row; the location row is never reported
        // as the current item.
        listener?.onItemChanged(items.firstOrNull { it.type != ItemType.TYPE_LOCATION })
    }

    /**
     * Location and no-nearby rows come from string resources. Any other row is its text, two
     * spaces, then the zone's name, or nothing after the spaces when the row has no zone.
     */
    private fun label(item: ZoneAdapter.Item) = when (item.type) {
        ItemType.TYPE_LOCATION -> context.getString(R.string.use_my_location)
        ItemType.TYPE_NO_NEARBY -> context.getString(R.string.search_zone, phrase, item.text)
        else -> "${item.text}  ${item.zone?.name.orEmpty()}"
    }

    interface Listener {
        fun onLocationRequested()
        fun onDismissed()
        fun onItemChanged(item: ZoneAdapter.Item?)
        fun onItemSelected(item: ZoneAdapter.Item)
    }
}
