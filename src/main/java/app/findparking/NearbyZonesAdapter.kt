/*
 * Binds Zone items into recycler rows that show an availability icon, the zone number after the
 * constructor's location phrase, the name and an optional distance. Zones arrive through
 * submitZones sorted by distance and go to BaseListAdapter's submitItems, which diffs them with
 * DIFF_CALLBACK. Tapping a row pushes that zone into itemClicks. setDistanceEnabled only flips a
 * flag that is read while binding, so rows that are already bound keep their old distance text
 * until they are bound again.
 */
package app.findparking

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import base.BaseListAdapter
import io.parking.core.R
import io.parking.core.data.zone.Zone
import formatting.currentLocale
import utils.formatDistanceImperial
import utils.formatDistanceMetric
import java.util.Locale

class NearbyZonesAdapter constructor(private val locationPhrase: String) : BaseListAdapter<Zone, NearbyZonesAdapter.ZoneViewHolder>(DIFF_CALLBACK) {
  /**
   * Starts false, so every distance shows as empty text until setDistanceEnabled(true) is called.
   */
  private var distanceEnabled: Boolean = false

  override fun onBindViewHolder(holder: ZoneViewHolder, position: Int) {
    val zone = getItem(position)

    // Occupancy and its level may each be null. The image is set only when both are present, and
    // cleared otherwise, so a recycled row keeps no other zone's icon.
    zone.occupancy?.occupancyLevel?.let {
      holder.view.findViewById<ImageView>(R.id.availability_image).setImageResource(it.iconResourceId)
    } ?: holder.view.findViewById<ImageView>(R.id.availability_image).setImageDrawable(null)

    // With locationPhrase "Downtown" and number "42", this reads "Downtown 42".
    holder.view.findViewById<TextView>(R.id.zone_number).text = prefixLocationPhrase(zone.number)
    holder.view.findViewById<TextView>(R.id.zone_name).text = zone.name
    holder.view.findViewById<TextView>(R.id.zone_distance).text = formatDistance(holder.view.context, zone.distance)
    holder.itemView.setOnClickListener { emitZoneSelected(zone, it) }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NearbyZonesAdapter.ZoneViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val v = inflater.inflate(R.layout.find_parking_nearby_zone_list_item, parent, false)
    return ZoneViewHolder(v)
  }

  // Distance is hidden when unknown (0) or when disabled; US locale gets the imperial format.
  private fun formatDistance(context: Context, distance: Float): String {
    if (distance == 0f || !distanceEnabled)
      return ""
    // Only the country code is compared, so any language with country US, such as es-US, gets the
    // imperial format.
    return if (currentLocale(context).country == Locale.US.country) {
      formatDistanceImperial(distance)
    } else {
      formatDistanceMetric(distance)
    }
  }

  private fun prefixLocationPhrase(s: String): String {
    return "$locationPhrase $s"
  }

  private fun emitZoneSelected(zone: Zone, view: View) {
    itemClicks.onNext(zone)
  }

  class ZoneViewHolder constructor(val view: View) : RecyclerView.ViewHolder(view)

  fun setDistanceEnabled(enabled: Boolean) {
    this.distanceEnabled = enabled
  }

  fun submitZones(zones: List<Zone>) {
    // Puts the nearest zone first. sortedBy is stable, so zones at equal distance keep their input
    // order.
    super.submitItems(zones.sortedBy { it.distance })
  }

  companion object {
    private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Zone>() {
      override fun areContentsTheSame(old: Zone, new: Zone): Boolean {
        return old == new
      }

      override fun areItemsTheSame(old: Zone, new: Zone): Boolean {
        // Distance is part of identity, so the same zone at a new distance counts as a removed
        // item and an inserted one, not as a changed one.
        return old.id == new.id && old.distance == new.distance
      }
    }
  }
}
