/*
 * Stores each paginated query's loaded ids as one row, with the id list kept as a JSON string.
 */
package io.parking.core.data.query

import androidx.room.Entity
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The ids loaded so far for one paginated query; next is the offset of the next page, null when none remain. */
@Entity(tableName = "query_results", primaryKeys = ["key", "query"])
@TypeConverters(ItemIdsConverter::class)
data class QueryResult(val key: String, val query: String, val itemIds: List<Long>?, val totalCount: Int?, val next: Int?)

/**
 * The TypeToken keeps List<Long>, so Gson reads the numbers back as Long; [3, 7] is stored as
 * "[3,7]", and null stays null.
 */
object ItemIdsConverter {
    private val type = object : TypeToken<List<Long>>() {}.type

    @TypeConverter
    fun toJsonString(ids: List<Long>?): String? = ids?.let { Gson().toJson(it) }

    @TypeConverter
    fun fromJsonString(json: String?): List<Long>? = json?.let { Gson().fromJson(it, type) }
}
