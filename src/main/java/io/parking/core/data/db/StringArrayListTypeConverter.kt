/*
 * A Room converter that stores a string ArrayList as a JSON array and reads it back; null stays
 * null in both directions.
 */
package io.parking.core.data.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object StringArrayListTypeConverter {
    private val type = object : TypeToken<ArrayList<String>>() {}.type

    @TypeConverter
    fun fromArrayList(list: ArrayList<String>?): String? = list?.let { Gson().toJson(it) }

    @TypeConverter
    fun fromString(json: String?): ArrayList<String>? = json?.let { Gson().fromJson(it, type) }
}
