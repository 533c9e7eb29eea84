/*
 * Implements QueryDao with raw SQL against the query_results table.
 */
package io.parking.core.data.query

import androidx.room.RoomDatabase

/** Hand-written in place of Room's generated DAO. */
class QueryDao_Impl(private val db: RoomDatabase) : QueryDao {
    /**
     * getInt gives 0 for an SQL NULL, so isNull decides instead: a NULL next becomes null, not
     * page 0.
     */
    override fun getQueryResult(key: String, query: String): QueryResult? =
        db.query("SELECT itemIds, totalCount, next FROM query_results WHERE `key` = ? AND `query` = ?", arrayOf(key, query)).use { c ->
            if (!c.moveToFirst()) null
            else QueryResult(key, query, ItemIdsConverter.fromJsonString(c.getString(0)),
                c.getInt(1).takeUnless { c.isNull(1) }, c.getInt(2).takeUnless { c.isNull(2) })
        }

    /**
     * INSERT OR REPLACE replaces the whole row for an existing key and query; null fields are
     * stored as NULL.
     */
    override fun insert(result: QueryResult) = db.runInTransaction {
        db.openHelper.writableDatabase.execSQL(
            "INSERT OR REPLACE INTO query_results (`key`, `query`, itemIds, totalCount, next) VALUES (?, ?, ?, ?, ?)",
            arrayOf(result.key, result.query, ItemIdsConverter.toJsonString(result.itemIds), result.totalCount, result.next)
        )
    }
}
