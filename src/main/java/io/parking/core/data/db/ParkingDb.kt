/*
 * A Room database of zones and stored query pages at schema version 1; ParkingDb_Impl supplies its
 * DAOs.
 */
package io.parking.core.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import io.parking.core.data.query.QueryDao
import io.parking.core.data.query.QueryResult
import io.parking.core.data.zone.Zone
import io.parking.core.data.zone.ZoneDao

@Database(entities = [Zone::class, QueryResult::class], version = 1)
abstract class ParkingDb : RoomDatabase() {
    abstract fun zoneDao(): ZoneDao
    abstract fun queryDao(): QueryDao
}
