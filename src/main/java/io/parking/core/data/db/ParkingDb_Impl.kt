/*
 * Creates and opens the SQLite database behind ParkingDb: the open helper's delegate writes both
 * tables' schema, and onOpen hands the connection to Room and starts change tracking. Both DAOs
 * share this database, and TABLES drives dropping, clearing and tracking.
 */
package io.parking.core.data.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import io.parking.core.data.query.QueryDao_Impl
import io.parking.core.data.zone.ZoneDao_Impl

/** Hand-written in place of Room's generated database (no annotation processor); Room finds it by name. */
class ParkingDb_Impl : ParkingDb() {
    /**
     * Each DAO is built once, on first request, and then reused.
     */
    private val zoneDao by lazy { ZoneDao_Impl(this) }
    private val queryDao by lazy { QueryDao_Impl(this) }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val delegate = object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // Each flag becomes one Boolean column, so "parkingEnabled" turns into
                // "parkingEnabled INTEGER NOT NULL, " inside the CREATE statement.
                val flags = "alphaNumericSpacesEnabled,extensionsEnabled,stopParkingEnabled,smsEnabled,smsReceiptsEnabledByDefault," +
                    "smsRemindersEnabledByDefault,parkingEnabled,isCommercial"
                // IF NOT EXISTS lets this run without failing on a database that already has the
                // table.
                db.execSQL("CREATE TABLE IF NOT EXISTS zones (id INTEGER NOT NULL, uuid TEXT, info TEXT, type TEXT, nearby INTEGER NOT NULL, " +
                    "isGated INTEGER NOT NULL, name TEXT, number TEXT NOT NULL, notifications TEXT, operatorName TEXT, phoneNumber TEXT, " +
                    "paymentMethods TEXT, chargingZones TEXT, chargingPorts TEXT, timeZone TEXT, isOpen INTEGER NOT NULL, updated INTEGER NOT NULL, " +
                    "address TEXT, cc TEXT, city TEXT, country TEXT, lat REAL NOT NULL, lng REAL NOT NULL, postalCode TEXT, state TEXT, " +
                    flags.split(",").joinToString("") { "$it INTEGER NOT NULL, " } +
                    "open INTEGER, spacesOccupied INTEGER, spacesTotal INTEGER, occupancyLevel TEXT, PRIMARY KEY(id))")
                // key and query are quoted because both are SQL keywords; together they form the
                // primary key, so INSERT OR REPLACE keeps one row per pair.
                db.execSQL("CREATE TABLE IF NOT EXISTS query_results (`key` TEXT NOT NULL, `query` TEXT NOT NULL, itemIds TEXT, " +
                    "totalCount INTEGER, next INTEGER, PRIMARY KEY(`key`, `query`))")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) = TABLES.forEach { db.execSQL("DROP TABLE IF EXISTS $it") }

            override fun onCreate(db: SupportSQLiteDatabase) {}

            // Room needs the opened connection in mDatabase, and the tracker set up on it, before
            // its queries and change notifications work.
            override fun onOpen(db: SupportSQLiteDatabase) {
                mDatabase = db
                internalInitInvalidationTracker(db)
            }
        }
        // RoomOpenHelper keeps the given identity string in the database and compares it on later
        // opens; the helper factory comes from Room's configuration.
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
                .callback(RoomOpenHelper(config, delegate, "parking-db-1", "parking-db-1")).build()
        )
    }

    override fun createInvalidationTracker() = InvalidationTracker(this, *TABLES)

    /**
     * Both tables are emptied inside one transaction.
     */
    override fun clearAllTables() = runInTransaction { TABLES.forEach { openHelper.writableDatabase.execSQL("DELETE FROM $it") } }

    override fun zoneDao() = zoneDao

    override fun queryDao() = queryDao

    private companion object {
        /**
         * A new table must be added both here and in createAllTables.
         */
        val TABLES = arrayOf("zones", "query_results")
    }
}
