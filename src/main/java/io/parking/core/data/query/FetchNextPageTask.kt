/*
 * Loads the next page of a stored query result and appends it. run reads the QueryResult saved
 * under key and query, asks the subclass for the page named by its next value, appends the
 * returned ids after the stored ones, and writes the merged record and the page body together.
 * Subclasses supply fetching, saving and id extraction, and the outcome is posted to taskStatus.
 */
package io.parking.core.data.query

import androidx.lifecycle.MutableLiveData
import io.parking.core.data.Resource
import io.parking.core.data.db.ParkingDb
import java.io.IOException
import retrofit2.Response

abstract class FetchNextPageTask<ResponseType: Any>(
    val key: String,
    val query: String,
    val db: ParkingDb
): Runnable {
    /**
     * Gets null when no stored result exists, success(false) when next is already null, success
     * telling whether next is still set after a merge, or an error with the response or exception
     * message.
     */
    val taskStatus = MutableLiveData<Resource<Boolean>>()
    @Throws(IOException::class)
    abstract fun fetchData(nextPage: Int?): Response<ResponseType>
    abstract fun saveData(item: ResponseType)
    abstract fun getIds(item: ResponseType): List<Long>

    override fun run() {
        val current = db.queryDao().getQueryResult(key, query)
        if (current == null) {
            taskStatus.postValue(null)
        } else {
            val nextPage = current.next
            if (nextPage == null) {
                taskStatus.postValue(Resource.success(false))
            } else {
                try {
                    val response = fetchData(nextPage)
                    when (response.isSuccessful) {
                        true -> {
                            val ids = ArrayList<Long>()
                            current.itemIds?.let { ids.addAll(it) }
                            val firstIdCount = ids.size

                            val loadedIds = response.body()?.let { getIds(it) }
                            loadedIds?.let { ids.addAll(it) }
                            val secondIdCount = ids.size

                            val totalCount = current.totalCount
                            val next = totalCount?.let {
                                when {
                                    // Example: with 20 stored ids, a total of 50 and 20 loaded,
                                    // ids reaches 40 and next becomes 40. If the page added
                                    // nothing, next is 0. If ids reach the total or the total is
                                    // null, next is null.
                                    ids.size < it && loadedIds != null && firstIdCount < secondIdCount -> {
                                        ids.size
                                    }
                                    ids.size < it -> 0
                                    else -> null
                                }
                            }

                            val mergedResult = QueryResult(
                                key = key,
                                query = query,
                                itemIds = ids,
                                totalCount = totalCount,
                                next = next
                            )

                            // Inside one transaction, an exception undoes both writes, so the
                            // merged id list and the saved items are stored together or not at
                            // all.
                            db.runInTransaction {
                                db.queryDao().insert(mergedResult)
                                response.body()?.let { item ->
                                    saveData(item)
                                }
                            }
                            taskStatus.postValue(Resource.success(next != null))
                        }
                        false -> taskStatus.postValue(Resource.error(response.message(), true, null))
                    }
                } catch (ioException: IOException) {
                    taskStatus.postValue(Resource.error(ioException.message, true, null))
                }
            }
        }
    }
}
