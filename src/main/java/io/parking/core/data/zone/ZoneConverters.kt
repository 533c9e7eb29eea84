/*
 * Lets Room store a zone's notifications, charging zones and occupancy level as JSON text through
 * Gson. Null maps to null both ways, and each call builds a new Gson.
 */
package io.parking.core.data.zone

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object NotificationTypeConverter {
    /**
     * TypeToken keeps the element type, so Gson builds Notification objects instead of maps;
     * ChargingZoneConverter does the same.
     */
    private val type = object : TypeToken<List<Notification>>() {}.type

    @TypeConverter
    fun toJsonString(value: List<Notification>?): String? = value?.let { Gson().toJson(it) }

    @TypeConverter
    fun fromJsonString(json: String?): List<Notification>? = json?.let { Gson().fromJson(it, type) }
}

object ChargingZoneConverter {
    private val type = object : TypeToken<List<ChargingZone>>() {}.type

    @TypeConverter
    fun toJsonString(value: List<ChargingZone>?): String? = value?.let { Gson().toJson(it) }

    @TypeConverter
    fun fromJsonString(json: String?): List<ChargingZone>? = json?.let { Gson().fromJson(it, type) }
}

object OccupancyLevelTypeConverter {
    /**
     * An enum is written as its quoted name, for example "HIGH" with its quotes.
     */
    @TypeConverter
    fun toJsonString(value: OccupancyLevel?): String? = value?.let { Gson().toJson(it) }

    @TypeConverter
    fun fromJsonString(json: String?): OccupancyLevel? = json?.let { Gson().fromJson(it, OccupancyLevel::class.java) }
}
