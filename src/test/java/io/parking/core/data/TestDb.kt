/*
 * Builds a throwaway Room database and reads LiveData synchronously, for DAO tests.
 */
package io.parking.core.data

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.room.Room
import io.parking.core.data.db.ParkingDb
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An in-memory ParkingDb whose queries run on the calling thread. */
fun testDb(): ParkingDb = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ParkingDb::class.java)
    .allowMainThreadQueries().setQueryExecutor { it.run() }.build()

/**
 * The empty observer activates the LiveData so its query runs. The idle then delivers the value.
 * The observer is never removed.
 */
fun <T> LiveData<T>.read(): T? {
    observeForever {}
    shadowOf(Looper.getMainLooper()).idle()
    return value
}
