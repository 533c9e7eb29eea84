/*
 * A Room DAO that reads and writes one stored page list for each key and query pair.
 */
package io.parking.core.data.query

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface QueryDao {
    /**
     * Returns null when the pair has no row.
     */
    @Query("SELECT * FROM query_results WHERE `key` = :key AND `query` = :query")
    fun getQueryResult(key: String, query: String): QueryResult?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(result: QueryResult)
}
