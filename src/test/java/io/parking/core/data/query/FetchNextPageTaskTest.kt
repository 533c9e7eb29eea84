/*
 * Checks FetchNextPageTask against a seeded query result. A subclass answers with a fixed Retrofit
 * response and records the page it was asked for and the items it saved. The task's status is then
 * read after the main looper settles.
 */
package io.parking.core.data.query

import android.os.Looper
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.testDb
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class FetchNextPageTaskTest {
    private val db = testDb()
    /**
     * Collects each list the task passes to saveData.
     */
    private val saved = mutableListOf<List<Long>>()

    private fun task(response: Response<List<Long>>) = object : FetchNextPageTask<List<Long>>("zones", "near", db) {
        var asked: Int? = null
        // Records the page argument, so the asserts can check it was taken from the stored query
        // result.
        override fun fetchData(nextPage: Int?) = response.also { asked = nextPage }
        override fun saveData(item: List<Long>) { saved.add(item) }
        override fun getIds(item: List<Long>) = item
    }

    private fun run(task: FetchNextPageTask<*>): Resource<Boolean>? {
        // Seeds the ("zones", "near") result with ids [1, 2] and next = 2, so the task should ask
        // for page 2.
        db.queryDao().insert(QueryResult("zones", "near", listOf(1, 2), 5, 2))
        task.run()
        // taskStatus is read only after idling the main looper, so a value posted to the main
        // thread has arrived.
        shadowOf(Looper.getMainLooper()).idle()
        return task.taskStatus.value
    }

    @Test
    fun nextPageIsFetchedAndMerged() {
        val task = task(Response.success(listOf(3L, 4L)))
        assertEquals(Resource.success(true), run(task))
        assertEquals(2, task.asked)
        assertEquals(listOf(listOf(3L, 4L)), saved)
        // The new ids are appended after the stored ones, and next moves from 2 to 4.
        assertEquals(QueryResult("zones", "near", listOf(1, 2, 3, 4), 5, 4), db.queryDao().getQueryResult("zones", "near"))
    }

    @Test
    fun failedResponseIsReportedAndNothingStored() {
        // A 500 response with an empty body yields ERROR status.
        assertEquals(Status.ERROR, run(task(Response.error(500, "".toResponseBody())))?.status)
        assertEquals(emptyList<List<Long>>(), saved)
        // next stays at 2, so the failed page is not recorded as fetched.
        assertEquals(2, db.queryDao().getQueryResult("zones", "near")?.next)
    }
}
