/*
 * Lists the user's vehicles through Picker's show, followed by one null entry that stands for
 * adding a vehicle. A click on a vehicle goes to onItemSelected, and a click on the null entry
 * goes to onAddClicked.
 */
package io.parking.core.ui.widgets.picker.vehicle

import android.content.Context
import android.util.AttributeSet
import format.displayName
import io.parking.core.R
import io.parking.core.data.vehicle.Vehicle
import pickers.Picker

/** The user's vehicles to pick from, and a row to add one. */
class VehiclePicker(context: Context, attrs: AttributeSet?) : Picker<VehiclePicker.Item?>(context, attrs) {
    private var listener: Listener? = null
    /**
     * Null until showVehicles is first called; it never includes the add row.
     */
    private var items: List<Item>? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun getItems() = items

    fun showVehicles(vehicles: List<Vehicle>) {
        // Each vehicle is paired with its own id.
        items = vehicles.map { Item(it.id, it) }
        // The null added last is the add row, labelled with R.string.add_vehicle; in the click
        // handler, a non-null item calls onItemSelected and the null one calls onAddClicked.
        show(items!! + null, { it?.vehicle?.displayName() ?: context.getString(R.string.add_vehicle) }) { item ->
            item?.let { listener?.onItemSelected(it) } ?: listener?.onAddClicked()
        }
    }

    data class Item(val id: Long, val vehicle: Vehicle)

    /**
     * onDismissed is part of this interface, but nothing in this class calls it.
     */
    interface Listener {
        fun onAddClicked()
        fun onDismissed()
        fun onItemSelected(item: Item)
    }
}
