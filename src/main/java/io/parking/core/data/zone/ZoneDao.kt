/*
 * Gives Room access to the zones table. Inserts replace whole rows by id, and the LiveData finders
 * emit again when the table changes. The AsEntity and ById reads block the calling thread. The
 * updated cutoff hides rows that are not newer than it, so those rows read as null or empty.
 */
package io.parking.core.data.zone

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class ZoneDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(zone: Zone)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(zones: List<Zone>)

    /** Only the given zones stay marked nearby. */
    @Transaction
    open fun updateNearby(zones: List<Zone>) {
        // Clears every flag first. With zones 1 and 2 nearby, passing zones 2 and 3 leaves only 2
        // and 3 nearby, while row 1 stays stored.
        clearNearbyZones()
        // Sets nearby on the caller's own objects, which stay changed after the call.
        zones.forEach { it.nearby = true }
        insert(zones)
    }

    @Query("DELETE FROM zones")
    abstract fun deleteAllZones()

    @Query("UPDATE zones SET nearby = 0")
    abstract fun clearNearbyZones()

    @Query("SELECT * FROM zones WHERE id = :zoneId AND updated > :updated")
    abstract fun findById(zoneId: Long, updated: Long): LiveData<Zone?>

    @Query("SELECT * FROM zones WHERE uuid = :zoneUuid AND updated > :updated")
    abstract fun findById(zoneUuid: String, updated: Long): LiveData<Zone?>

    /**
     * number is text, so it sorts lexically: "10" comes before "9".
     */
    @Query("SELECT * From zones ORDER BY number ASC ")
    abstract fun getAll(): LiveData<List<Zone>>

    @Query("SELECT * FROM zones WHERE id = :zoneId")
    abstract fun findByIdAsEntity(zoneId: Long): Zone?

    @Query("SELECT * FROM zones WHERE id = :id")
    abstract fun getZoneById(id: Long): Zone?

    @Query("SELECT * From zones WHERE nearby = 1")
    abstract fun getNearbyZones(): LiveData<List<Zone>>

    @Query("SELECT * FROM zones WHERE number = :zoneCode AND updated > :updated")
    abstract fun findByNumber(zoneCode: String, updated: Long): LiveData<List<Zone>>
}
