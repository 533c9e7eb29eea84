/*
 * Stores parking zones in a SQLite table named zones through Room and rebuilds them from query
 * results. Writes flatten each Zone, with its Location, Settings and optional Occupancy, into 37
 * columns: booleans become 1 or 0, and list or object fields become strings through converter
 * singletons. Reads reverse that mapping column by column. Every write runs inside a transaction
 * that commits only if its statement returns without throwing. Reads come in two forms: LiveData
 * queries that re-run whenever the zones table is invalidated, and blocking lookups that return a
 * Zone or null at once.
 */
package io.parking.core.data.zone;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.parking.core.data.db.StringArrayListTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Overrides the abstract queries of ZoneDao with concrete SQL and cursor mapping, and wraps the
 * one inherited method, updateNearby, in a transaction. All state is set in the constructor and
 * stays fixed: the database handle plus three reusable write statements. The read methods build
 * their query objects per call instead of storing them.
 */
public final class ZoneDao_Impl extends ZoneDao {
  /**
   * Database handle shared by every method here. It supplies transactions for the writes, the
   * invalidation tracker that drives the LiveData reads, and the query entry point used by
   * DBUtil.query.
   */
  private final RoomDatabase __db;

  /**
   * One insertion adapter serves both insert overloads. It holds the INSERT text and the bind
   * logic that spreads a Zone across the parameters, so the column order in createQuery and the
   * indices in bind must always change together.
   */
  private final EntityInsertionAdapter<Zone> __insertionAdapterOfZone;

  /**
   * Reusable statement that empties the table. SharedSQLiteStatement keeps one compiled statement
   * and hands it out through acquire and release, so each call must release what it acquired or
   * later calls compile a fresh copy.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllZones;

  /**
   * Reusable statement that resets the nearby flag on every row, with the same acquire and release
   * contract as the delete statement above.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearNearbyZones;

  /**
   * Only stores the handle and defines the three statements. Nothing here touches the database: a
   * SharedSQLiteStatement compiles its SQL when it is first acquired, so building this object is
   * cheap and can happen before the schema is opened.
   */
  public ZoneDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Anonymous adapter that knows how to write a Zone. The adapter's insert methods acquire its
    // compiled statement, call bind for each entity, run the insert and release the statement.
    // Callers here wrap that in their own transaction.
    this.__insertionAdapterOfZone = new EntityInsertionAdapter<Zone>(__db) {
      @Override
      protected String createQuery() {
        // The column list fixes parameter positions 1 to 37, which bind fills by number. Adding a
        // column means adding its name, one more '?' and a bind call at the matching index, or
        // every later value lands in the wrong column. With OR REPLACE, a conflict on a key or
        // unique constraint makes SQLite delete the old row and insert the new one, so an insert
        // overwrites the whole stored zone; nothing from the old row is merged in.
        return "INSERT OR REPLACE INTO `zones` (`id`,`uuid`,`info`,`type`,`nearby`,`isGated`,`name`,`number`,`notifications`,`operatorName`,`phoneNumber`,`paymentMethods`,`chargingZones`,`chargingPorts`,`timeZone`,`isOpen`,`updated`,`address`,`cc`,`city`,`country`,`lat`,`lng`,`postalCode`,`state`,`alphaNumericSpacesEnabled`,`extensionsEnabled`,`stopParkingEnabled`,`smsEnabled`,`smsReceiptsEnabledByDefault`,`smsRemindersEnabledByDefault`,`parkingEnabled`,`isCommercial`,`open`,`spacesOccupied`,`spacesTotal`,`occupancyLevel`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one Zone into the statement's 37 slots in column order. Each nullable value is
      // tested first, because Android's bindString rejects a null argument, and SQL NULL has to be
      // written through bindNull instead.
      @Override
      protected void bind(SupportSQLiteStatement stmt, Zone value) {
        // The id is a primitive long and is always bound, so a Zone that never had its id set is
        // written with id 0.
        stmt.bindLong(1, value.getId());
        // A null uuid is stored as SQL NULL. The read side then maps NULL back to null through the
        // same isNull test, so null survives the round trip unchanged.
        if (value.getUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUuid());
        }
        if (value.getInfo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getInfo());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        // Booleans have no SQL type of their own here. true is written as 1 and false as 0, and
        // every read treats any non-zero integer as true, so a stored 1 comes back as true and a
        // stored 0 as false.
        final int _tmp;
        _tmp = value.getNearby() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isGated() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNumber());
        }
        // Notifications are stored as one text column. The converter turns the collection into a
        // string, and if it yields null the column stores NULL. The read side hands the raw column
        // text, or null, to fromJsonString on the same converter, so the two must stay inverses of
        // each other.
        final String _tmp_2;
        _tmp_2 = NotificationTypeConverter.INSTANCE.toJsonString(value.getNotifications());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        if (value.getOperatorName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getOperatorName());
        }
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPhoneNumber());
        }
        // Payment methods go through StringArrayListTypeConverter.fromArrayList. They are read
        // back with fromString on the same singleton, so any change to the string format has to
        // keep both directions in step.
        final String _tmp_3;
        _tmp_3 = StringArrayListTypeConverter.INSTANCE.fromArrayList(value.getPaymentMethods());
        if (_tmp_3 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_3);
        }
        // Charging zones are serialised with ChargingZoneConverter.toJsonString. The next block
        // passes chargingPorts through the very same method, so both getters must return a type
        // that this converter accepts.
        final String _tmp_4;
        _tmp_4 = ChargingZoneConverter.INSTANCE.toJsonString(value.getChargingZones());
        if (_tmp_4 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_4);
        }
        // Charging ports reuse the charging-zone converter for column 14. On read, fromJsonString
        // from that converter rebuilds them, so both list-valued fields share one string format.
        final String _tmp_5;
        _tmp_5 = ChargingZoneConverter.INSTANCE.toJsonString(value.getChargingPorts());
        if (_tmp_5 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_5);
        }
        if (value.getTimeZone() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTimeZone());
        }
        // The zone-level isOpen flag goes to column 16. It is separate from the occupancy open
        // flag in column 34, and the read side sends them to different objects, Zone.setOpen and
        // Zone.Occupancy.
        final int _tmp_6;
        _tmp_6 = value.isOpen() ? 1 : 0;
        stmt.bindLong(16, _tmp_6);
        // updated is stored as a plain long. The findById and findByNumber queries compare it with
        // a strict greater-than, so the unit and clock chosen for this value decide which rows
        // those LiveData readers see.
        stmt.bindLong(17, value.getUpdated());
        // The location is flattened into columns 18 to 25 under its own field names, with no
        // prefix. It is dereferenced without a null test, so every Zone written here must carry a
        // Location; a null one throws NullPointerException before anything is inserted.
        final Location _tmplocation = value.getLocation();
        if (_tmplocation.getAddress() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmplocation.getAddress());
        }
        if (_tmplocation.getCc() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmplocation.getCc());
        }
        if (_tmplocation.getCity() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmplocation.getCity());
        }
        if (_tmplocation.getCountry() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmplocation.getCountry());
        }
        // Latitude and longitude are primitive doubles and are always bound, never NULL. A zone
        // with no real coordinates is therefore stored with whatever defaults Location holds, for
        // example 0.0 and 0.0.
        stmt.bindDouble(22, _tmplocation.getLat());
        stmt.bindDouble(23, _tmplocation.getLng());
        if (_tmplocation.getPostalCode() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmplocation.getPostalCode());
        }
        if (_tmplocation.getState() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmplocation.getState());
        }
        // Settings fill columns 26 to 33 as eight 1/0 flags. Like location, the object is used
        // without a null test, so a Zone must always have Settings when it is inserted.
        final Zone.Settings _tmpsettings = value.getSettings();
        final int _tmp_7;
        _tmp_7 = _tmpsettings.getAlphaNumericSpacesEnabled() ? 1 : 0;
        stmt.bindLong(26, _tmp_7);
        final int _tmp_8;
        _tmp_8 = _tmpsettings.getExtensionsEnabled() ? 1 : 0;
        stmt.bindLong(27, _tmp_8);
        final int _tmp_9;
        _tmp_9 = _tmpsettings.getStopParkingEnabled() ? 1 : 0;
        stmt.bindLong(28, _tmp_9);
        final int _tmp_10;
        _tmp_10 = _tmpsettings.getSmsEnabled() ? 1 : 0;
        stmt.bindLong(29, _tmp_10);
        final int _tmp_11;
        _tmp_11 = _tmpsettings.getSmsReceiptsEnabledByDefault() ? 1 : 0;
        stmt.bindLong(30, _tmp_11);
        final int _tmp_12;
        _tmp_12 = _tmpsettings.getSmsRemindersEnabledByDefault() ? 1 : 0;
        stmt.bindLong(31, _tmp_12);
        final int _tmp_13;
        _tmp_13 = _tmpsettings.getParkingEnabled() ? 1 : 0;
        stmt.bindLong(32, _tmp_13);
        final int _tmp_14;
        _tmp_14 = _tmpsettings.isCommercial() ? 1 : 0;
        stmt.bindLong(33, _tmp_14);
        // Occupancy is the only embedded part allowed to be null. When present its four values go
        // to columns 34 to 37; when absent, all four columns are written as NULL by the else
        // branch below.
        final Zone.Occupancy _tmpoccupancy = value.getOccupancy();
        if (_tmpoccupancy != null) {
          final int _tmp_15;
          // The occupancy open flag is always written as 0 or 1 when an occupancy exists. That
          // keeps column 34 non-NULL for a present occupancy, which is what lets the read side
          // tell a present-but-empty occupancy from a missing one.
          _tmp_15 = _tmpoccupancy.getOpen() ? 1 : 0;
          stmt.bindLong(34, _tmp_15);
          // Space counts are boxed Integers. null becomes SQL NULL and any number is unboxed and
          // bound as a long, so an unknown count and a count of 0 stay distinct in storage.
          if (_tmpoccupancy.getSpacesOccupied() == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindLong(35, _tmpoccupancy.getSpacesOccupied());
          }
          if (_tmpoccupancy.getSpacesTotal() == null) {
            stmt.bindNull(36);
          } else {
            stmt.bindLong(36, _tmpoccupancy.getSpacesTotal());
          }
          final String _tmp_16;
          // The occupancy level is turned into text by OccupancyLevelTypeConverter. A null result
          // is stored as NULL and given back to fromJsonString on read.
          _tmp_16 = OccupancyLevelTypeConverter.INSTANCE.toJsonString(_tmpoccupancy.getOccupancyLevel());
          if (_tmp_16 == null) {
            stmt.bindNull(37);
          } else {
            stmt.bindString(37, _tmp_16);
          }
        } else {
          // A missing occupancy becomes four NULLs. The readers rebuild a null Occupancy only when
          // all four columns are NULL; for example, a Zone with occupancy null is written as NULL,
          // NULL, NULL, NULL and read back with occupancy null again.
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
        }
      }
    };
    // Statement that removes every row of zones and nothing else. It takes no parameters, so the
    // one compiled copy can be reused for every call without rebinding.
    this.__preparedStmtOfDeleteAllZones = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row goes, including rows flagged nearby. LiveData readers
        // watching zones are invalidated once the transaction commits, and they re-query and see
        // null or an empty list.
        final String _query = "DELETE FROM zones";
        return _query;
      }
    };
    // Statement that leaves all rows in place but sets their nearby column to 0, which empties the
    // result of getNearbyZones without deleting any zone data.
    this.__preparedStmtOfClearNearbyZones = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows already at 0 are rewritten too, so the update touches the whole table every time
        // and still counts as a change for the invalidation tracker.
        final String _query = "UPDATE zones SET nearby = 0";
        return _query;
      }
    };
  }

  /**
   * Reports that this DAO needs no converter instances supplied to the database builder. The
   * converters used above are reached through their static INSTANCE fields, not through instances
   * Room provides.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Writes one zone, replacing any stored row it conflicts with, inside its own transaction so the
   * insert is all or nothing.
   */
  @Override
  public void insert(final Zone zone) {
    // Fails fast when called from inside a suspending Room transaction, where a blocking write on
    // this thread would not take part in that transaction's connection handling.
    __db.assertNotSuspendingTransaction();
    // begin, mark successful, then end in finally: endTransaction commits only if
    // setTransactionSuccessful ran. If the insert throws, the mark is skipped and the row is
    // rolled back, and the finally block still closes the transaction so the connection is not
    // left locked.
    __db.beginTransaction();
    try {
      __insertionAdapterOfZone.insert(zone);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes a whole list in one transaction. If any zone fails to bind or insert, none of the list
   * is kept. An empty list commits an empty transaction, and duplicates in the list are applied in
   * iteration order, so with OR REPLACE the last zone with a given key wins.
   */
  @Override
  public void insert(final List<Zone> zones) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter loops over the list with one compiled statement, rebinding it for each zone.
      // That is why a bind failure partway, such as a zone with null Location, throws out of this
      // call and rolls back zones already inserted in this batch.
      __insertionAdapterOfZone.insert(zones);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the inherited updateNearby inside a transaction. The work it performs is only committed
   * if it returns normally; any exception leaves the mark unset, and endTransaction rolls
   * everything back.
   */
  @Override
  public void updateNearby(final List<Zone> zones) {
    // Only the transaction is added around the inherited body. Any DAO write that body makes opens
    // a nested transaction, and on Android's SQLite a nested transaction that is not marked
    // successful makes the outer one roll back as well.
    __db.beginTransaction();
    try {
      // Calls the concrete method inherited from ZoneDao rather than any query declared here, so
      // its behaviour is defined by that class while this override only adds the transaction
      // boundary.
      super.updateNearby(zones);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the zones table in one transaction, reusing the shared delete statement.
   */
  @Override
  public void deleteAllZones() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in the outer finally,
    // after the transaction ends. That way it goes back to the shared slot even if
    // beginTransaction itself throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllZones.acquire();
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the number of rows removed, but the count is dropped, so
        // callers cannot tell an already empty table from one that was just cleared.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllZones.release(_stmt);
    }
  }

  /**
   * Marks every zone as not nearby in one transaction, with the same acquire, transaction and
   * release nesting as deleteAllZones.
   */
  @Override
  public void clearNearbyZones() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearNearbyZones.acquire();
    try {
      __db.beginTransaction();
      try {
        // The update has no WHERE clause, so a table of ten rows with three flagged nearby ends
        // with all ten at 0, and getNearbyZones observers then receive an empty list.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearNearbyZones.release(_stmt);
    }
  }

  /**
   * Returns a LiveData that holds the zone with this id whose updated value is greater than the
   * given one, or null. The query re-runs every time the zones table changes while the LiveData is
   * active, so each write above yields a freshly built Zone object.
   */
  @Override
  public LiveData<Zone> findById(final long zoneId, final long updated) {
    // The comparison is strict. If the stored updated is 500, an argument of 499 returns the row
    // while 500 or 501 returns null, so passing the timestamp a caller already holds filters out
    // data that is no newer than it.
    final String _sql = "SELECT * FROM zones WHERE id = ? AND updated > ?";
    // Takes a pooled query object with room for two arguments. Binding indices start at 1, so
    // index 1 is the id and index 2 is the threshold, matching the two '?' in order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, zoneId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, updated);
    // The invalidation tracker watches the zones table and re-runs call on its executor after each
    // committed change, posting the result to observers. false means the query is not wrapped in a
    // transaction of its own, which is enough for this single SELECT.
    return __db.getInvalidationTracker().createLiveData(new String[]{"zones"}, false, new Callable<Zone>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Zone call() throws Exception {
        // Runs the bound query without copying the cursor and without a cancellation signal. The
        // cursor reads straight from the database, so it must be closed before call returns.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are located by name, not by position, because SELECT * returns them in table
          // order. If the table lacks any of these 37 names, getColumnIndexOrThrow throws
          // IllegalArgumentException and the refresh fails instead of reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfNearby = CursorUtil.getColumnIndexOrThrow(_cursor, "nearby");
          final int _cursorIndexOfGated = CursorUtil.getColumnIndexOrThrow(_cursor, "isGated");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "notifications");
          final int _cursorIndexOfOperatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorName");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
          final int _cursorIndexOfPaymentMethods = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentMethods");
          final int _cursorIndexOfChargingZones = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingZones");
          final int _cursorIndexOfChargingPorts = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingPorts");
          final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
          final int _cursorIndexOfIsOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpen");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfCc = CursorUtil.getColumnIndexOrThrow(_cursor, "cc");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postalCode");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfAlphaNumericSpacesEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "alphaNumericSpacesEnabled");
          final int _cursorIndexOfExtensionsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "extensionsEnabled");
          final int _cursorIndexOfStopParkingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "stopParkingEnabled");
          final int _cursorIndexOfSmsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "smsEnabled");
          final int _cursorIndexOfSmsReceiptsEnabledByDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "smsReceiptsEnabledByDefault");
          final int _cursorIndexOfSmsRemindersEnabledByDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "smsRemindersEnabledByDefault");
          final int _cursorIndexOfParkingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "parkingEnabled");
          final int _cursorIndexOfIsCommercial = CursorUtil.getColumnIndexOrThrow(_cursor, "isCommercial");
          final int _cursorIndexOfOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "open");
          final int _cursorIndexOfSpacesOccupied = CursorUtil.getColumnIndexOrThrow(_cursor, "spacesOccupied");
          final int _cursorIndexOfSpacesTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "spacesTotal");
          final int _cursorIndexOfOccupancyLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "occupancyLevel");
          // Holds either the mapped zone or null; being final, each branch of the if below must
          // assign it exactly once.
          final Zone _result;
          // Only the first row is mapped. With no match the LiveData receives null, and if several
          // rows were to share this id and pass the filter, the others are ignored.
          if (_cursor.moveToFirst()) {
            // Location's text fields come first because the Location object must exist before the
            // Zone. A NULL column stays a Java null instead of becoming an empty string.
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final String _tmpCc;
            if (_cursor.isNull(_cursorIndexOfCc)) {
              _tmpCc = null;
            } else {
              _tmpCc = _cursor.getString(_cursorIndexOfCc);
            }
            final String _tmpCity;
            if (_cursor.isNull(_cursorIndexOfCity)) {
              _tmpCity = null;
            } else {
              _tmpCity = _cursor.getString(_cursorIndexOfCity);
            }
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            // Coordinates are read without a NULL test. The writer always binds a double, and a
            // NULL that somehow reached the table would read as 0.0 through getDouble.
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final String _tmpPostalCode;
            if (_cursor.isNull(_cursorIndexOfPostalCode)) {
              _tmpPostalCode = null;
            } else {
              _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            // Builds the Location through its eight-argument constructor. The argument order is
            // address, cc, city, country, lat, lng, postalCode, state, and changing Location's
            // constructor means changing every such call in this class.
            final Location _tmpLocation = new Location(_tmpAddress,_tmpCc,_tmpCity,_tmpCountry,_tmpLat,_tmpLng,_tmpPostalCode,_tmpState);
            // Each settings flag is read as an int and tested against 0, so 1 gives true, 0 gives
            // false, and any other non-zero value such as 2 also gives true.
            final boolean _tmpAlphaNumericSpacesEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAlphaNumericSpacesEnabled);
            _tmpAlphaNumericSpacesEnabled = _tmp != 0;
            final boolean _tmpExtensionsEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfExtensionsEnabled);
            _tmpExtensionsEnabled = _tmp_1 != 0;
            final boolean _tmpStopParkingEnabled;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfStopParkingEnabled);
            _tmpStopParkingEnabled = _tmp_2 != 0;
            final boolean _tmpSmsEnabled;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSmsEnabled);
            _tmpSmsEnabled = _tmp_3 != 0;
            final boolean _tmpSmsReceiptsEnabledByDefault;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSmsReceiptsEnabledByDefault);
            _tmpSmsReceiptsEnabledByDefault = _tmp_4 != 0;
            final boolean _tmpSmsRemindersEnabledByDefault;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfSmsRemindersEnabledByDefault);
            _tmpSmsRemindersEnabledByDefault = _tmp_5 != 0;
            final boolean _tmpParkingEnabled;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfParkingEnabled);
            _tmpParkingEnabled = _tmp_6 != 0;
            final boolean _tmpIsCommercial;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsCommercial);
            _tmpIsCommercial = _tmp_7 != 0;
            // Settings is built whole from the eight flags. Unlike Occupancy it is never null on
            // read, even if every flag is 0.
            final Zone.Settings _tmpSettings = new Zone.Settings(_tmpAlphaNumericSpacesEnabled,_tmpExtensionsEnabled,_tmpStopParkingEnabled,_tmpSmsEnabled,_tmpSmsReceiptsEnabledByDefault,_tmpSmsRemindersEnabledByDefault,_tmpParkingEnabled,_tmpIsCommercial);
            final Zone.Occupancy _tmpOccupancy;
            // Occupancy is treated as absent only when all four of its columns are NULL. A row
            // with open stored as 0 and the other three NULL still yields an Occupancy, with open
            // false and null counts, because column 34 is not NULL.
            if ((_cursor.isNull(_cursorIndexOfOpen) && _cursor.isNull(_cursorIndexOfSpacesOccupied) && _cursor.isNull(_cursorIndexOfSpacesTotal) && _cursor.isNull(_cursorIndexOfOccupancyLevel))) {
              _tmpOccupancy = null;
            } else {
              final boolean _tmpOpen;
              final int _tmp_8;
              // open is read with getInt without a NULL test. If open is NULL but another
              // occupancy column has a value, getInt yields 0 and the occupancy reports open as
              // false.
              _tmp_8 = _cursor.getInt(_cursorIndexOfOpen);
              _tmpOpen = _tmp_8 != 0;
              // Space counts are read as boxed Integers so that NULL stays null. A stored 0 comes
              // back as Integer 0, not as null.
              final Integer _tmpSpacesOccupied;
              if (_cursor.isNull(_cursorIndexOfSpacesOccupied)) {
                _tmpSpacesOccupied = null;
              } else {
                _tmpSpacesOccupied = _cursor.getInt(_cursorIndexOfSpacesOccupied);
              }
              final Integer _tmpSpacesTotal;
              if (_cursor.isNull(_cursorIndexOfSpacesTotal)) {
                _tmpSpacesTotal = null;
              } else {
                _tmpSpacesTotal = _cursor.getInt(_cursorIndexOfSpacesTotal);
              }
              final OccupancyLevel _tmpOccupancyLevel;
              final String _tmp_9;
              // The occupancy level text, or null when the column is NULL, is passed to
              // fromJsonString. What a null input turns into is decided by
              // OccupancyLevelTypeConverter, not here.
              if (_cursor.isNull(_cursorIndexOfOccupancyLevel)) {
                _tmp_9 = null;
              } else {
                _tmp_9 = _cursor.getString(_cursorIndexOfOccupancyLevel);
              }
              _tmpOccupancyLevel = OccupancyLevelTypeConverter.INSTANCE.fromJsonString(_tmp_9);
              _tmpOccupancy = new Zone.Occupancy(_tmpOpen,_tmpSpacesOccupied,_tmpSpacesTotal,_tmpOccupancyLevel);
            }
            // Unlike the embedded objects, Zone is built with its no-argument constructor and then
            // filled through setters. Zone therefore has to keep that constructor and a setter for
            // every column read below.
            _result = new Zone();
            // id is read with getLong and no NULL test, matching the writer, which always binds it
            // as a long.
            _result.setId(_cursor.getLong(_cursorIndexOfId));
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _result.setUuid(null);
            } else {
              _result.setUuid(_cursor.getString(_cursorIndexOfUuid));
            }
            if (_cursor.isNull(_cursorIndexOfInfo)) {
              _result.setInfo(null);
            } else {
              _result.setInfo(_cursor.getString(_cursorIndexOfInfo));
            }
            if (_cursor.isNull(_cursorIndexOfType)) {
              _result.setType(null);
            } else {
              _result.setType(_cursor.getString(_cursorIndexOfType));
            }
            // The nearby column is decoded the same way as the other flags, so a zone last touched
            // by clearNearbyZones comes back with nearby false.
            final boolean _tmpNearby;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfNearby);
            _tmpNearby = _tmp_10 != 0;
            _result.setNearby(_tmpNearby);
            // The isGated column is found through the cursor index named for Gated and passed to
            // setGated, the setter paired with the isGated getter used when writing.
            final boolean _tmpIsGated;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfGated);
            _tmpIsGated = _tmp_11 != 0;
            _result.setGated(_tmpIsGated);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _result.setName(null);
            } else {
              _result.setName(_cursor.getString(_cursorIndexOfName));
            }
            if (_cursor.isNull(_cursorIndexOfNumber)) {
              _result.setNumber(null);
            } else {
              _result.setNumber(_cursor.getString(_cursorIndexOfNumber));
            }
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfNotifications)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfNotifications);
            }
            // Notifications are decoded from their stored text by the same converter that encoded
            // them. A NULL column hands null to fromJsonString, and whatever it returns for null
            // is what the Zone gets.
            _result.setNotifications(NotificationTypeConverter.INSTANCE.fromJsonString(_tmp_12));
            if (_cursor.isNull(_cursorIndexOfOperatorName)) {
              _result.setOperatorName(null);
            } else {
              _result.setOperatorName(_cursor.getString(_cursorIndexOfOperatorName));
            }
            if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
              _result.setPhoneNumber(null);
            } else {
              _result.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
            }
            final String _tmp_13;
            if (_cursor.isNull(_cursorIndexOfPaymentMethods)) {
              _tmp_13 = null;
            } else {
              _tmp_13 = _cursor.getString(_cursorIndexOfPaymentMethods);
            }
            // Payment methods use fromString, the read-side partner of fromArrayList from the
            // binder.
            _result.setPaymentMethods(StringArrayListTypeConverter.INSTANCE.fromString(_tmp_13));
            final String _tmp_14;
            if (_cursor.isNull(_cursorIndexOfChargingZones)) {
              _tmp_14 = null;
            } else {
              _tmp_14 = _cursor.getString(_cursorIndexOfChargingZones);
            }
            // Charging zones and charging ports are both decoded by
            // ChargingZoneConverter.fromJsonString, mirroring the single converter used for both
            // on the write side.
            _result.setChargingZones(ChargingZoneConverter.INSTANCE.fromJsonString(_tmp_14));
            final String _tmp_15;
            if (_cursor.isNull(_cursorIndexOfChargingPorts)) {
              _tmp_15 = null;
            } else {
              _tmp_15 = _cursor.getString(_cursorIndexOfChargingPorts);
            }
            _result.setChargingPorts(ChargingZoneConverter.INSTANCE.fromJsonString(_tmp_15));
            if (_cursor.isNull(_cursorIndexOfTimeZone)) {
              _result.setTimeZone(null);
            } else {
              _result.setTimeZone(_cursor.getString(_cursorIndexOfTimeZone));
            }
            // The zone-level isOpen column drives setOpen. The occupancy open flag was already
            // consumed when Occupancy was built above, so the two never mix.
            final boolean _tmpIsOpen;
            final int _tmp_16;
            _tmp_16 = _cursor.getInt(_cursorIndexOfIsOpen);
            _tmpIsOpen = _tmp_16 != 0;
            _result.setOpen(_tmpIsOpen);
            // updated is read back as stored, so a caller can pass this value as the threshold of
            // its next findById call to see only later updates.
            _result.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
            // The embedded objects built earlier are attached last. occupancy may be null here,
            // which is the only nested part allowed to be missing.
            _result.setLocation(_tmpLocation);
            _result.setSettings(_tmpSettings);
            _result.setOccupancy(_tmpOccupancy);
          } else {
            // No matching row, either because the id is unknown or because the stored updated is
            // not newer than the threshold. Observers receive null in both cases and cannot tell
            // them apart.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed even if a converter throws while mapping. The query object stays
          // open because the next invalidation runs this same call again.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Same contract as the id-based overload, but it matches on uuid. Two rows could share a uuid
   * unless the schema forbids it, and only the first one returned would be delivered.
   */
  @Override
  public LiveData<Zone> findById(final String zoneUuid, final long updated) {
    // Besides the uuid match, the same strict updated filter applies: with a stored updated of
    // 1200, a threshold of 1199 yields the row and 1200 yields null.
    final String _sql = "SELECT * FROM zones WHERE uuid = ? AND updated > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null uuid is bound as SQL NULL. In SQL the test uuid = NULL is never true, so a null
    // argument always produces a LiveData that holds null, even for rows whose uuid column is
    // NULL.
    if (zoneUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, zoneUuid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, updated);
    // Registers the same invalidation-driven refresh on the zones table, so the result follows
    // inserts, deletes and nearby resets exactly as the id-based reader does.
    return __db.getInvalidationTracker().createLiveData(new String[]{"zones"}, false, new Callable<Zone>() {
      @Override
      protected void finalize() {
        // Released only on garbage collection of this Callable, for the same reason as before:
        // every refresh re-executes the bound uuid and threshold, so the object must stay bound
        // for the LiveData's whole lifetime.
        _statement.release();
      }

      @Override
      public Zone call() throws Exception {
        // Each refresh opens a fresh cursor over the bound uuid query. The column lookups that
        // follow repeat on every run because the cursor is new each time.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfNearby = CursorUtil.getColumnIndexOrThrow(_cursor, "nearby");
          final int _cursorIndexOfGated = CursorUtil.getColumnIndexOrThrow(_cursor, "isGated");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "notifications");
          final int _cursorIndexOfOperatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorName");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
          final int _cursorIndexOfPaymentMethods = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentMethods");
          final int _cursorIndexOfChargingZones = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingZones");
          final int _cursorIndexOfChargingPorts = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingPorts");
          final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
          final int _cursorIndexOfIsOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpen");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfCc = CursorUtil.getColumnIndexOrThrow(_cursor, "cc");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postalCode");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfAlphaNumericSpacesEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "alphaNumericSpacesEnabled");
          final int _cursorIndexOfExtensionsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "extensionsEnabled");
          final int _cursorIndexOfStopParkingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "stopParkingEnabled");
          final int _cursorIndexOfSmsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "smsEnabled");
          final int _cursorIndexOfSmsReceiptsEnabledByDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "smsReceiptsEnabledByDefault");
          final int _cursorIndexOfSmsRemindersEnabledByDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "smsRemindersEnabledByDefault");
          final int _cursorIndexOfParkingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "parkingEnabled");
          final int _cursorIndexOfIsCommercial = CursorUtil.getColumnIndexOrThrow(_cursor, "isCommercial");
          final int _cursorIndexOfOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "open");
          final int _cursorIndexOfSpacesOccupied = CursorUtil.getColumnIndexOrThrow(_cursor, "spacesOccupied");
          final int _cursorIndexOfSpacesTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "spacesTotal");
          final int _cursorIndexOfOccupancyLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "occupancyLevel");
          final Zone _result;
          // As before, at most one zone is produced: the first row that passes both the uuid and
          // the updated test.
          if (_cursor.moveToFirst()) {
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final String _tmpCc;
            if (_cursor.isNull(_cursorIndexOfCc)) {
              _tmpCc = null;
            } else {
              _tmpCc = _cursor.getString(_cursorIndexOfCc);
            }
            final String _tmpCity;
            if (_cursor.isNull(_cursorIndexOfCity)) {
              _tmpCity = null;
            } else {
              _tmpCity = _cursor.getString(_cursorIndexOfCity);
            }
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final String _tmpPostalCode;
            if (_cursor.isNull(_cursorIndexOfPostalCode)) {
              _tmpPostalCode = null;
            } else {
              _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            // The Location for this row is assembled from the eight address and coordinate columns
            // before the Zone exists, using the same argument order as the other readers.
            final Location _tmpLocation = new Location(_tmpAddress,_tmpCc,_tmpCity,_tmpCountry,_tmpLat,_tmpLng,_tmpPostalCode,_tmpState);
            final boolean _tmpAlphaNumericSpacesEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAlphaNumericSpacesEnabled);
            _tmpAlphaNumericSpacesEnabled = _tmp != 0;
            final boolean _tmpExtensionsEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfExtensionsEnabled);
            _tmpExtensionsEnabled = _tmp_1 != 0;
            final boolean _tmpStopParkingEnabled;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfStopParkingEnabled);
            _tmpStopParkingEnabled = _tmp_2 != 0;
            final boolean _tmpSmsEnabled;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSmsEnabled);
            _tmpSmsEnabled = _tmp_3 != 0;
            final boolean _tmpSmsReceiptsEnabledByDefault;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSmsReceiptsEnabledByDefault);
            _tmpSmsReceiptsEnabledByDefault = _tmp_4 != 0;
            final boolean _tmpSmsRemindersEnabledByDefault;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfSmsRemindersEnabledByDefault);
            _tmpSmsRemindersEnabledByDefault = _tmp_5 != 0;
            final boolean _tmpParkingEnabled;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfParkingEnabled);
            _tmpParkingEnabled = _tmp_6 != 0;
            final boolean _tmpIsCommercial;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsCommercial);
            _tmpIsCommercial = _tmp_7 != 0;
            final Zone.Settings _tmpSettings = new Zone.Settings(_tmpAlphaNumericSpacesEnabled,_tmpExtensionsEnabled,_tmpStopParkingEnabled,_tmpSmsEnabled,_tmpSmsReceiptsEnabledByDefault,_tmpSmsRemindersEnabledByDefault,_tmpParkingEnabled,_tmpIsCommercial);
            final Zone.Occupancy _tmpOccupancy;
            // Again a present Occupancy needs at least one of open, spacesOccupied, spacesTotal or
            // occupancyLevel to be non-NULL. A zone written with a null occupancy comes back with
            // a null occupancy here too.
            if ((_cursor.isNull(_cursorIndexOfOpen) && _cursor.isNull(_cursorIndexOfSpacesOccupied) && _cursor.isNull(_cursorIndexOfSpacesTotal) && _cursor.isNull(_cursorIndexOfOccupancyLevel))) {
              _tmpOccupancy = null;
            } else {
              final boolean _tmpOpen;
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfOpen);
              _tmpOpen = _tmp_8 != 0;
              final Integer _tmpSpacesOccupied;
              if (_cursor.isNull(_cursorIndexOfSpacesOccupied)) {
                _tmpSpacesOccupied = null;
              } else {
                _tmpSpacesOccupied = _cursor.getInt(_cursorIndexOfSpacesOccupied);
              }
              final Integer _tmpSpacesTotal;
              if (_cursor.isNull(_cursorIndexOfSpacesTotal)) {
                _tmpSpacesTotal = null;
              } else {
                _tmpSpacesTotal = _cursor.getInt(_cursorIndexOfSpacesTotal);
              }
              final OccupancyLevel _tmpOccupancyLevel;
              final String _tmp_9;
              if (_cursor.isNull(_cursorIndexOfOccupancyLevel)) {
                _tmp_9 = null;
              } else {
                _tmp_9 = _cursor.getString(_cursorIndexOfOccupancyLevel);
              }
              _tmpOccupancyLevel = OccupancyLevelTypeConverter.INSTANCE.fromJsonString(_tmp_9);
              _tmpOccupancy = new Zone.Occupancy(_tmpOpen,_tmpSpacesOccupied,_tmpSpacesTotal,_tmpOccupancyLevel);
            }
            // The Zone is filled in the same field order as the id-based reader, so an edit to one
            // mapping has to be mirrored in every reader in this class to keep them consistent.
            _result = new Zone();
            _result.setId(_cursor.getLong(_cursorIndexOfId));
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _result.setUuid(null);
            } else {
              _result.setUuid(_cursor.getString(_cursorIndexOfUuid));
            }
            if (_cursor.isNull(_cursorIndexOfInfo)) {
              _result.setInfo(null);
            } else {
              _result.setInfo(_cursor.getString(_cursorIndexOfInfo));
            }
            if (_cursor.isNull(_cursorIndexOfType)) {
              _result.setType(null);
            } else {
              _result.setType(_cursor.getString(_cursorIndexOfType));
            }
            final boolean _tmpNearby;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfNearby);
            _tmpNearby = _tmp_10 != 0;
            _result.setNearby(_tmpNearby);
            final boolean _tmpIsGated;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfGated);
            _tmpIsGated = _tmp_11 != 0;
            _result.setGated(_tmpIsGated);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _result.setName(null);
            } else {
              _result.setName(_cursor.getString(_cursorIndexOfName));
            }
            if (_cursor.isNull(_cursorIndexOfNumber)) {
              _result.setNumber(null);
            } else {
              _result.setNumber(_cursor.getString(_cursorIndexOfNumber));
            }
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfNotifications)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfNotifications);
            }
            _result.setNotifications(NotificationTypeConverter.INSTANCE.fromJsonString(_tmp_12));
            if (_cursor.isNull(_cursorIndexOfOperatorName)) {
              _result.setOperatorName(null);
            } else {
              _result.setOperatorName(_cursor.getString(_cursorIndexOfOperatorName));
            }
            if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
              _result.setPhoneNumber(null);
            } else {
              _result.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
            }
            final String _tmp_13;
            if (_cursor.isNull(_cursorIndexOfPaymentMethods)) {
              _tmp_13 = null;
            } else {
              _tmp_13 = _cursor.getString(_cursorIndexOfPaymentMethods);
            }
            // Payment methods are rebuilt with fromString here too, so a zone found by uuid
            // carries the same payment list as the same zone found by id.
            _result.setPaymentMethods(StringArrayListTypeConverter.INSTANCE.fromString(_tmp_13));
            final String _tmp_14;
            if (_cursor.isNull(_cursorIndexOfChargingZones)) {
              _tmp_14 = null;
            } else {
              _tmp_14 = _cursor.getString(_cursorIndexOfChargingZones);
            }
            _result.setChargingZones(ChargingZoneConverter.INSTANCE.fromJsonString(_tmp_14));
            final String _tmp_15;
            if (_cursor.isNull(_cursorIndexOfChargingPorts)) {
              _tmp_15 = null;
            } else {
              _tmp_15 = _cursor.getString(_cursorIndexOfChargingPorts);
            }
            _result.setChargingPorts(ChargingZoneConverter.INSTANCE.fromJsonString(_tmp_15));
            if (_cursor.isNull(_cursorIndexOfTimeZone)) {
              _result.setTimeZone(null);
            } else {
              _result.setTimeZone(_cursor.getString(_cursorIndexOfTimeZone));
            }
            final boolean _tmpIsOpen;
            final int _tmp_16;
            _tmp_16 = _cursor.getInt(_cursorIndexOfIsOpen);
            _tmpIsOpen = _tmp_16 != 0;
            _result.setOpen(_tmpIsOpen);
            _result.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
            _result.setLocation(_tmpLocation);
            _result.setSettings(_tmpSettings);
            _result.setOccupancy(_tmpOccupancy);
          } else {
            // Null is delivered when the uuid is unknown, when the row is not newer than the
            // threshold, or when the uuid argument was null.
            _result = null;
          }
          return _result;
        } finally {
          // Closing only the cursor keeps the bound uuid query available for the next refresh
          // triggered by a change to zones.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Observes every stored zone as a list that is rebuilt after each change to zones. The list may
   * be empty but is never null, because the reader always returns the ArrayList it creates.
   */
  @Override
  public LiveData<List<Zone>> getAll() {
    // Rows are ordered by the number column ascending, and in SQLite NULLs sort first in ascending
    // order. If the stored numbers are text, the comparison is character by character, so "10"
    // sorts before "9".
    final String _sql = "SELECT * From zones ORDER BY number ASC ";
    // There are no parameters, so the query object is acquired with zero arguments and nothing is
    // bound before it is handed to the LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"zones"}, false, new Callable<List<Zone>>() {
      @Override
      protected void finalize() {
        // Even with nothing bound, the query object is reused by every refresh and is only
        // returned to the pool when this Callable is collected.
        _statement.release();
      }

      @Override
      public List<Zone> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The 37 column indices are looked up once per refresh and then reused for every row of
          // the loop, instead of once per row.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfNearby = CursorUtil.getColumnIndexOrThrow(_cursor, "nearby");
          final int _cursorIndexOfGated = CursorUtil.getColumnIndexOrThrow(_cursor, "isGated");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "notifications");
          final int _cursorIndexOfOperatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorName");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
          final int _cursorIndexOfPaymentMethods = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentMethods");
          final int _cursorIndexOfChargingZones = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingZones");
          final int _cursorIndexOfChargingPorts = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingPorts");
          final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
          final int _cursorIndexOfIsOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpen");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfCc = CursorUtil.getColumnIndexOrThrow(_cursor, "cc");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postalCode");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfAlphaNumericSpacesEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "alphaNumericSpacesEnabled");
          final int _cursorIndexOfExtensionsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "extensionsEnabled");
          final int _cursorIndexOfStopParkingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "stopParkingEnabled");
          final int _cursorIndexOfSmsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "smsEnabled");
          final int _cursorIndexOfSmsReceiptsEnabledByDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "smsReceiptsEnabledByDefault");
          final int _cursorIndexOfSmsRemindersEnabledByDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "smsRemindersEnabledByDefault");
          final int _cursorIndexOfParkingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "parkingEnabled");
          final int _cursorIndexOfIsCommercial = CursorUtil.getColumnIndexOrThrow(_cursor, "isCommercial");
          final int _cursorIndexOfOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "open");
          final int _cursorIndexOfSpacesOccupied = CursorUtil.getColumnIndexOrThrow(_cursor, "spacesOccupied");
          final int _cursorIndexOfSpacesTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "spacesTotal");
          final int _cursorIndexOfOccupancyLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "occupancyLevel");
          // The list is sized from the cursor's row count, so it holds exactly one Zone per row
          // without growing as rows are added.
          final List<Zone> _result = new ArrayList<Zone>(_cursor.getCount());
          // A new cursor starts before the first row, so the first moveToNext lands on row one and
          // the loop visits every row once in the ORDER BY order. An empty table skips the loop
          // and returns the empty list.
          while (_cursor.moveToNext()) {
            // Each row gets its own Zone and its own embedded objects, so no two list items share
            // a Location, Settings or Occupancy instance.
            final Zone _item;
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final String _tmpCc;
            if (_cursor.isNull(_cursorIndexOfCc)) {
              _tmpCc = null;
            } else {
              _tmpCc = _cursor.getString(_cursorIndexOfCc);
            }
            final String _tmpCity;
            if (_cursor.isNull(_cursorIndexOfCity)) {
              _tmpCity = null;
            } else {
              _tmpCity = _cursor.getString(_cursorIndexOfCity);
            }
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final String _tmpPostalCode;
            if (_cursor.isNull(_cursorIndexOfPostalCode)) {
              _tmpPostalCode = null;
            } else {
              _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            // A fresh Location is built for every row from that row's columns, so editing one
            // zone's location in memory does not affect any other zone in the list.
            final Location _tmpLocation = new Location(_tmpAddress,_tmpCc,_tmpCity,_tmpCountry,_tmpLat,_tmpLng,_tmpPostalCode,_tmpState);
            final boolean _tmpAlphaNumericSpacesEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAlphaNumericSpacesEnabled);
            _tmpAlphaNumericSpacesEnabled = _tmp != 0;
            final boolean _tmpExtensionsEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfExtensionsEnabled);
            _tmpExtensionsEnabled = _tmp_1 != 0;
            final boolean _tmpStopParkingEnabled;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfStopParkingEnabled);
            _tmpStopParkingEnabled = _tmp_2 != 0;
            final boolean _tmpSmsEnabled;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSmsEnabled);
            _tmpSmsEnabled = _tmp_3 != 0;
            final boolean _tmpSmsReceiptsEnabledByDefault;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSmsReceiptsEnabledByDefault);
            _tmpSmsReceiptsEnabledByDefault = _tmp_4 != 0;
            final boolean _tmpSmsRemindersEnabledByDefault;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfSmsRemindersEnabledByDefault);
            _tmpSmsRemindersEnabledByDefault = _tmp_5 != 0;
            final boolean _tmpParkingEnabled;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfParkingEnabled);
            _tmpParkingEnabled = _tmp_6 != 0;
            final boolean _tmpIsCommercial;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsCommercial);
            _tmpIsCommercial = _tmp_7 != 0;
            // Settings is likewise rebuilt per row from that row's eight flags.
            final Zone.Settings _tmpSettings = new Zone.Settings(_tmpAlphaNumericSpacesEnabled,_tmpExtensionsEnabled,_tmpStopParkingEnabled,_tmpSmsEnabled,_tmpSmsReceiptsEnabledByDefault,_tmpSmsRemindersEnabledByDefault,_tmpParkingEnabled,_tmpIsCommercial);
            final Zone.Occupancy _tmpOccupancy;
            // The all-four-NULL test runs per row, so in one list some zones can have an Occupancy
            // and others null, depending on how each row was written.
            if ((_cursor.isNull(_cursorIndexOfOpen) && _cursor.isNull(_cursorIndexOfSpacesOccupied) && _cursor.isNull(_cursorIndexOfSpacesTotal) && _cursor.isNull(_cursorIndexOfOccupancyLevel))) {
              _tmpOccupancy = null;
            } else {
              final boolean _tmpOpen;
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfOpen);
              _tmpOpen = _tmp_8 != 0;
              final Integer _tmpSpacesOccupied;
              if (_cursor.isNull(_cursorIndexOfSpacesOccupied)) {
                _tmpSpacesOccupied = null;
              } else {
                _tmpSpacesOccupied = _cursor.getInt(_cursorIndexOfSpacesOccupied);
              }
              final Integer _tmpSpacesTotal;
              if (_cursor.isNull(_cursorIndexOfSpacesTotal)) {
                _tmpSpacesTotal = null;
              } else {
                _tmpSpacesTotal = _cursor.getInt(_cursorIndexOfSpacesTotal);
              }
              final OccupancyLevel _tmpOccupancyLevel;
              final String _tmp_9;
              if (_cursor.isNull(_cursorIndexOfOccupancyLevel)) {
                _tmp_9 = null;
              } else {
                _tmp_9 = _cursor.getString(_cursorIndexOfOccupancyLevel);
              }
              _tmpOccupancyLevel = OccupancyLevelTypeConverter.INSTANCE.fromJsonString(_tmp_9);
              _tmpOccupancy = new Zone.Occupancy(_tmpOpen,_tmpSpacesOccupied,_tmpSpacesTotal,_tmpOccupancyLevel);
            }
            // The list item is filled through setters exactly as the single-zone readers fill
            // their result, so a zone looks the same whether it is read alone or as part of this
            // list.
            _item = new Zone();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _item.setUuid(null);
            } else {
              _item.setUuid(_cursor.getString(_cursorIndexOfUuid));
            }
            if (_cursor.isNull(_cursorIndexOfInfo)) {
              _item.setInfo(null);
            } else {
              _item.setInfo(_cursor.getString(_cursorIndexOfInfo));
            }
            if (_cursor.isNull(_cursorIndexOfType)) {
              _item.setType(null);
            } else {
              _item.setType(_cursor.getString(_cursorIndexOfType));
            }
            final boolean _tmpNearby;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfNearby);
            _tmpNearby = _tmp_10 != 0;
            _item.setNearby(_tmpNearby);
            final boolean _tmpIsGated;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfGated);
            _tmpIsGated = _tmp_11 != 0;
            _item.setGated(_tmpIsGated);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.setName(null);
            } else {
              _item.setName(_cursor.getString(_cursorIndexOfName));
            }
            if (_cursor.isNull(_cursorIndexOfNumber)) {
              _item.setNumber(null);
            } else {
              _item.setNumber(_cursor.getString(_cursorIndexOfNumber));
            }
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfNotifications)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfNotifications);
            }
            // Notification text from each row is decoded independently; the converter is called
            // once per zone in the list.
            _item.setNotifications(NotificationTypeConverter.INSTANCE.fromJsonString(_tmp_12));
            if (_cursor.isNull(_cursorIndexOfOperatorName)) {
              _item.setOperatorName(null);
            } else {
              _item.setOperatorName(_cursor.getString(_cursorIndexOfOperatorName));
            }
            if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
              _item.setPhoneNumber(null);
            } else {
              _item.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
            }
            final String _tmp_13;
            if (_cursor.isNull(_cursorIndexOfPaymentMethods)) {
              _tmp_13 = null;
            } else {
              _tmp_13 = _cursor.getString(_cursorIndexOfPaymentMethods);
            }
            // Payment methods are decoded for each row, so a list of twenty zones calls fromString
            // twenty times per refresh.
            _item.setPaymentMethods(StringArrayListTypeConverter.INSTANCE.fromString(_tmp_13));
            final String _tmp_14;
            if (_cursor.isNull(_cursorIndexOfChargingZones)) {
              _tmp_14 = null;
            } else {
              _tmp_14 = _cursor.getString(_cursorIndexOfChargingZones);
            }
            _item.setChargingZones(ChargingZoneConverter.INSTANCE.fromJsonString(_tmp_14));
            final String _tmp_15;
            if (_cursor.isNull(_cursorIndexOfChargingPorts)) {
              _tmp_15 = null;
            } else {
              _tmp_15 = _cursor.getString(_cursorIndexOfChargingPorts);
            }
            _item.setChargingPorts(ChargingZoneConverter.INSTANCE.fromJsonString(_tmp_15));
            if (_cursor.isNull(_cursorIndexOfTimeZone)) {
              _item.setTimeZone(null);
            } else {
              _item.setTimeZone(_cursor.getString(_cursorIndexOfTimeZone));
            }
            final boolean _tmpIsOpen;
            final int _tmp_16;
            _tmp_16 = _cursor.getInt(_cursorIndexOfIsOpen);
            _tmpIsOpen = _tmp_16 != 0;
            _item.setOpen(_tmpIsOpen);
            _item.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
            _item.setLocation(_tmpLocation);
            _item.setSettings(_tmpSettings);
            _item.setOccupancy(_tmpOccupancy);
            // Rows are appended in cursor order, which keeps the ORDER BY number ordering in the
            // returned list.
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after the last row even if decoding any row throws. In that case
          // the refresh fails and observers keep the previous list.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Looks up one zone by id at once, with no updated filter, and returns it or null. Unlike
   * findById it gives a plain object, so it blocks the calling thread until the query finishes.
   */
  @Override
  public Zone findByIdAsEntity(final long zoneId) {
    // No updated condition, so any stored row with this id is returned regardless of age, unlike
    // the LiveData variant.
    final String _sql = "SELECT * FROM zones WHERE id = ?";
    // The query object is taken from the pool for this single call and, in the finally block
    // below, returned as soon as the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, zoneId);
    // Rejects the call from inside a suspending Room transaction before any query runs, the same
    // guard the write methods use.
    __db.assertNotSuspendingTransaction();
    // Runs the lookup immediately on the caller's thread; the cursor is consumed and closed before
    // the method returns.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A schema without any of these columns makes this lookup throw IllegalArgumentException
      // straight to the caller, since nothing here catches it.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfNearby = CursorUtil.getColumnIndexOrThrow(_cursor, "nearby");
      final int _cursorIndexOfGated = CursorUtil.getColumnIndexOrThrow(_cursor, "isGated");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "notifications");
      final int _cursorIndexOfOperatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorName");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
      final int _cursorIndexOfPaymentMethods = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentMethods");
      final int _cursorIndexOfChargingZones = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingZones");
      final int _cursorIndexOfChargingPorts = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingPorts");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
      final int _cursorIndexOfIsOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpen");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfCc = CursorUtil.getColumnIndexOrThrow(_cursor, "cc");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postalCode");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfAlphaNumericSpacesEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "alphaNumericSpacesEnabled");
      final int _cursorIndexOfExtensionsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "extensionsEnabled");
      final int _cursorIndexOfStopParkingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "stopParkingEnabled");
      final int _cursorIndexOfSmsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "smsEnabled");
      final int _cursorIndexOfSmsReceiptsEnabledByDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "smsReceiptsEnabledByDefault");
      final int _cursorIndexOfSmsRemindersEnabledByDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "smsRemindersEnabledByDefault");
      final int _cursorIndexOfParkingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "parkingEnabled");
      final int _cursorIndexOfIsCommercial = CursorUtil.getColumnIndexOrThrow(_cursor, "isCommercial");
      final int _cursorIndexOfOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "open");
      final int _cursorIndexOfSpacesOccupied = CursorUtil.getColumnIndexOrThrow(_cursor, "spacesOccupied");
      final int _cursorIndexOfSpacesTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "spacesTotal");
      final int _cursorIndexOfOccupancyLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "occupancyLevel");
      final Zone _result;
      // With no matching id the method returns null, so callers must handle a missing zone.
      if (_cursor.moveToFirst()) {
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        final String _tmpCc;
        if (_cursor.isNull(_cursorIndexOfCc)) {
          _tmpCc = null;
        } else {
          _tmpCc = _cursor.getString(_cursorIndexOfCc);
        }
        final String _tmpCity;
        if (_cursor.isNull(_cursorIndexOfCity)) {
          _tmpCity = null;
        } else {
          _tmpCity = _cursor.getString(_cursorIndexOfCity);
        }
        final String _tmpCountry;
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _tmpCountry = null;
        } else {
          _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        }
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        final String _tmpPostalCode;
        if (_cursor.isNull(_cursorIndexOfPostalCode)) {
          _tmpPostalCode = null;
        } else {
          _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
        }
        final String _tmpState;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null;
        } else {
          _tmpState = _cursor.getString(_cursorIndexOfState);
        }
        final Location _tmpLocation = new Location(_tmpAddress,_tmpCc,_tmpCity,_tmpCountry,_tmpLat,_tmpLng,_tmpPostalCode,_tmpState);
        final boolean _tmpAlphaNumericSpacesEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlphaNumericSpacesEnabled);
        _tmpAlphaNumericSpacesEnabled = _tmp != 0;
        final boolean _tmpExtensionsEnabled;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfExtensionsEnabled);
        _tmpExtensionsEnabled = _tmp_1 != 0;
        final boolean _tmpStopParkingEnabled;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfStopParkingEnabled);
        _tmpStopParkingEnabled = _tmp_2 != 0;
        final boolean _tmpSmsEnabled;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSmsEnabled);
        _tmpSmsEnabled = _tmp_3 != 0;
        final boolean _tmpSmsReceiptsEnabledByDefault;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSmsReceiptsEnabledByDefault);
        _tmpSmsReceiptsEnabledByDefault = _tmp_4 != 0;
        final boolean _tmpSmsRemindersEnabledByDefault;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfSmsRemindersEnabledByDefault);
        _tmpSmsRemindersEnabledByDefault = _tmp_5 != 0;
        final boolean _tmpParkingEnabled;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfParkingEnabled);
        _tmpParkingEnabled = _tmp_6 != 0;
        final boolean _tmpIsCommercial;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsCommercial);
        _tmpIsCommercial = _tmp_7 != 0;
        final Zone.Settings _tmpSettings = new Zone.Settings(_tmpAlphaNumericSpacesEnabled,_tmpExtensionsEnabled,_tmpStopParkingEnabled,_tmpSmsEnabled,_tmpSmsReceiptsEnabledByDefault,_tmpSmsRemindersEnabledByDefault,_tmpParkingEnabled,_tmpIsCommercial);
        final Zone.Occupancy _tmpOccupancy;
        // A zone that was stored without occupancy comes back with occupancy null from this lookup
        // as well, by the same all-four-NULL rule.
        if ((_cursor.isNull(_cursorIndexOfOpen) && _cursor.isNull(_cursorIndexOfSpacesOccupied) && _cursor.isNull(_cursorIndexOfSpacesTotal) && _cursor.isNull(_cursorIndexOfOccupancyLevel))) {
          _tmpOccupancy = null;
        } else {
          final boolean _tmpOpen;
          final int _tmp_8;
          _tmp_8 = _cursor.getInt(_cursorIndexOfOpen);
          _tmpOpen = _tmp_8 != 0;
          final Integer _tmpSpacesOccupied;
          if (_cursor.isNull(_cursorIndexOfSpacesOccupied)) {
            _tmpSpacesOccupied = null;
          } else {
            _tmpSpacesOccupied = _cursor.getInt(_cursorIndexOfSpacesOccupied);
          }
          final Integer _tmpSpacesTotal;
          if (_cursor.isNull(_cursorIndexOfSpacesTotal)) {
            _tmpSpacesTotal = null;
          } else {
            _tmpSpacesTotal = _cursor.getInt(_cursorIndexOfSpacesTotal);
          }
          final OccupancyLevel _tmpOccupancyLevel;
          final String _tmp_9;
          if (_cursor.isNull(_cursorIndexOfOccupancyLevel)) {
            _tmp_9 = null;
          } else {
            _tmp_9 = _cursor.getString(_cursorIndexOfOccupancyLevel);
          }
          _tmpOccupancyLevel = OccupancyLevelTypeConverter.INSTANCE.fromJsonString(_tmp_9);
          _tmpOccupancy = new Zone.Occupancy(_tmpOpen,_tmpSpacesOccupied,_tmpSpacesTotal,_tmpOccupancyLevel);
        }
        // The returned Zone is a new object each call; changing it does nothing to the stored row
        // until it is passed to insert again.
        _result = new Zone();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _result.setUuid(null);
        } else {
          _result.setUuid(_cursor.getString(_cursorIndexOfUuid));
        }
        if (_cursor.isNull(_cursorIndexOfInfo)) {
          _result.setInfo(null);
        } else {
          _result.setInfo(_cursor.getString(_cursorIndexOfInfo));
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _result.setType(null);
        } else {
          _result.setType(_cursor.getString(_cursorIndexOfType));
        }
        final boolean _tmpNearby;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfNearby);
        _tmpNearby = _tmp_10 != 0;
        _result.setNearby(_tmpNearby);
        final boolean _tmpIsGated;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfGated);
        _tmpIsGated = _tmp_11 != 0;
        _result.setGated(_tmpIsGated);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.setName(null);
        } else {
          _result.setName(_cursor.getString(_cursorIndexOfName));
        }
        if (_cursor.isNull(_cursorIndexOfNumber)) {
          _result.setNumber(null);
        } else {
          _result.setNumber(_cursor.getString(_cursorIndexOfNumber));
        }
        final String _tmp_12;
        if (_cursor.isNull(_cursorIndexOfNotifications)) {
          _tmp_12 = null;
        } else {
          _tmp_12 = _cursor.getString(_cursorIndexOfNotifications);
        }
        _result.setNotifications(NotificationTypeConverter.INSTANCE.fromJsonString(_tmp_12));
        if (_cursor.isNull(_cursorIndexOfOperatorName)) {
          _result.setOperatorName(null);
        } else {
          _result.setOperatorName(_cursor.getString(_cursorIndexOfOperatorName));
        }
        if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
          _result.setPhoneNumber(null);
        } else {
          _result.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
        }
        final String _tmp_13;
        if (_cursor.isNull(_cursorIndexOfPaymentMethods)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getString(_cursorIndexOfPaymentMethods);
        }
        _result.setPaymentMethods(StringArrayListTypeConverter.INSTANCE.fromString(_tmp_13));
        final String _tmp_14;
        if (_cursor.isNull(_cursorIndexOfChargingZones)) {
          _tmp_14 = null;
        } else {
          _tmp_14 = _cursor.getString(_cursorIndexOfChargingZones);
        }
        _result.setChargingZones(ChargingZoneConverter.INSTANCE.fromJsonString(_tmp_14));
        final String _tmp_15;
        if (_cursor.isNull(_cursorIndexOfChargingPorts)) {
          _tmp_15 = null;
        } else {
          _tmp_15 = _cursor.getString(_cursorIndexOfChargingPorts);
        }
        _result.setChargingPorts(ChargingZoneConverter.INSTANCE.fromJsonString(_tmp_15));
        if (_cursor.isNull(_cursorIndexOfTimeZone)) {
          _result.setTimeZone(null);
        } else {
          _result.setTimeZone(_cursor.getString(_cursorIndexOfTimeZone));
        }
        final boolean _tmpIsOpen;
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfIsOpen);
        _tmpIsOpen = _tmp_16 != 0;
        _result.setOpen(_tmpIsOpen);
        _result.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
        _result.setLocation(_tmpLocation);
        _result.setSettings(_tmpSettings);
        // Occupancy is attached last and may be null, which callers of this method need to check
        // before reading space counts.
        _result.setOccupancy(_tmpOccupancy);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released, and both happen in finally so an
      // exception while mapping still frees them.
      _cursor.close();
      // Releasing returns the query object to the pool, where a later acquire may reuse it. After
      // this point the method holds no reference to it.
      _statement.release();
    }
  }

  /**
   * Same SQL and mapping as findByIdAsEntity, so the two return equal data for the same id. It
   * also blocks and returns null when no row has that id.
   */
  @Override
  public Zone getZoneById(final long id) {
    // The id is the only filter; rows of any updated value match.
    final String _sql = "SELECT * FROM zones WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Guarded against suspending transactions in the same way as the other blocking calls.
    __db.assertNotSuspendingTransaction();
    // The cursor is opened on the caller's thread and fully read before returning.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfNearby = CursorUtil.getColumnIndexOrThrow(_cursor, "nearby");
      final int _cursorIndexOfGated = CursorUtil.getColumnIndexOrThrow(_cursor, "isGated");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "notifications");
      final int _cursorIndexOfOperatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorName");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
      final int _cursorIndexOfPaymentMethods = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentMethods");
      final int _cursorIndexOfChargingZones = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingZones");
      final int _cursorIndexOfChargingPorts = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingPorts");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
      final int _cursorIndexOfIsOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpen");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfCc = CursorUtil.getColumnIndexOrThrow(_cursor, "cc");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postalCode");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfAlphaNumericSpacesEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "alphaNumericSpacesEnabled");
      final int _cursorIndexOfExtensionsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "extensionsEnabled");
      final int _cursorIndexOfStopParkingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "stopParkingEnabled");
      final int _cursorIndexOfSmsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "smsEnabled");
      final int _cursorIndexOfSmsReceiptsEnabledByDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "smsReceiptsEnabledByDefault");
      final int _cursorIndexOfSmsRemindersEnabledByDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "smsRemindersEnabledByDefault");
      final int _cursorIndexOfParkingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "parkingEnabled");
      final int _cursorIndexOfIsCommercial = CursorUtil.getColumnIndexOrThrow(_cursor, "isCommercial");
      final int _cursorIndexOfOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "open");
      final int _cursorIndexOfSpacesOccupied = CursorUtil.getColumnIndexOrThrow(_cursor, "spacesOccupied");
      final int _cursorIndexOfSpacesTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "spacesTotal");
      final int _cursorIndexOfOccupancyLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "occupancyLevel");
      final Zone _result;
      // A missing id gives null, not an exception.
      if (_cursor.moveToFirst()) {
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        final String _tmpCc;
        if (_cursor.isNull(_cursorIndexOfCc)) {
          _tmpCc = null;
        } else {
          _tmpCc = _cursor.getString(_cursorIndexOfCc);
        }
        final String _tmpCity;
        if (_cursor.isNull(_cursorIndexOfCity)) {
          _tmpCity = null;
        } else {
          _tmpCity = _cursor.getString(_cursorIndexOfCity);
        }
        final String _tmpCountry;
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _tmpCountry = null;
        } else {
          _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        }
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        final String _tmpPostalCode;
        if (_cursor.isNull(_cursorIndexOfPostalCode)) {
          _tmpPostalCode = null;
        } else {
          _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
        }
        final String _tmpState;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null;
        } else {
          _tmpState = _cursor.getString(_cursorIndexOfState);
        }
        final Location _tmpLocation = new Location(_tmpAddress,_tmpCc,_tmpCity,_tmpCountry,_tmpLat,_tmpLng,_tmpPostalCode,_tmpState);
        final boolean _tmpAlphaNumericSpacesEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlphaNumericSpacesEnabled);
        _tmpAlphaNumericSpacesEnabled = _tmp != 0;
        final boolean _tmpExtensionsEnabled;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfExtensionsEnabled);
        _tmpExtensionsEnabled = _tmp_1 != 0;
        final boolean _tmpStopParkingEnabled;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfStopParkingEnabled);
        _tmpStopParkingEnabled = _tmp_2 != 0;
        final boolean _tmpSmsEnabled;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSmsEnabled);
        _tmpSmsEnabled = _tmp_3 != 0;
        final boolean _tmpSmsReceiptsEnabledByDefault;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfSmsReceiptsEnabledByDefault);
        _tmpSmsReceiptsEnabledByDefault = _tmp_4 != 0;
        final boolean _tmpSmsRemindersEnabledByDefault;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfSmsRemindersEnabledByDefault);
        _tmpSmsRemindersEnabledByDefault = _tmp_5 != 0;
        final boolean _tmpParkingEnabled;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfParkingEnabled);
        _tmpParkingEnabled = _tmp_6 != 0;
        final boolean _tmpIsCommercial;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsCommercial);
        _tmpIsCommercial = _tmp_7 != 0;
        final Zone.Settings _tmpSettings = new Zone.Settings(_tmpAlphaNumericSpacesEnabled,_tmpExtensionsEnabled,_tmpStopParkingEnabled,_tmpSmsEnabled,_tmpSmsReceiptsEnabledByDefault,_tmpSmsRemindersEnabledByDefault,_tmpParkingEnabled,_tmpIsCommercial);
        final Zone.Occupancy _tmpOccupancy;
        // Zones stored with a null occupancy come back with a null occupancy here too.
        if ((_cursor.isNull(_cursorIndexOfOpen) && _cursor.isNull(_cursorIndexOfSpacesOccupied) && _cursor.isNull(_cursorIndexOfSpacesTotal) && _cursor.isNull(_cursorIndexOfOccupancyLevel))) {
          _tmpOccupancy = null;
        } else {
          final boolean _tmpOpen;
          final int _tmp_8;
          _tmp_8 = _cursor.getInt(_cursorIndexOfOpen);
          _tmpOpen = _tmp_8 != 0;
          final Integer _tmpSpacesOccupied;
          if (_cursor.isNull(_cursorIndexOfSpacesOccupied)) {
            _tmpSpacesOccupied = null;
          } else {
            _tmpSpacesOccupied = _cursor.getInt(_cursorIndexOfSpacesOccupied);
          }
          final Integer _tmpSpacesTotal;
          if (_cursor.isNull(_cursorIndexOfSpacesTotal)) {
            _tmpSpacesTotal = null;
          } else {
            _tmpSpacesTotal = _cursor.getInt(_cursorIndexOfSpacesTotal);
          }
          final OccupancyLevel _tmpOccupancyLevel;
          final String _tmp_9;
          if (_cursor.isNull(_cursorIndexOfOccupancyLevel)) {
            _tmp_9 = null;
          } else {
            _tmp_9 = _cursor.getString(_cursorIndexOfOccupancyLevel);
          }
          _tmpOccupancyLevel = OccupancyLevelTypeConverter.INSTANCE.fromJsonString(_tmp_9);
          _tmpOccupancy = new Zone.Occupancy(_tmpOpen,_tmpSpacesOccupied,_tmpSpacesTotal,_tmpOccupancyLevel);
        }
        // Filled in the same order as the other single-row readers; keep this mapping in step with
        // them when columns change.
        _result = new Zone();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _result.setUuid(null);
        } else {
          _result.setUuid(_cursor.getString(_cursorIndexOfUuid));
        }
        if (_cursor.isNull(_cursorIndexOfInfo)) {
          _result.setInfo(null);
        } else {
          _result.setInfo(_cursor.getString(_cursorIndexOfInfo));
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _result.setType(null);
        } else {
          _result.setType(_cursor.getString(_cursorIndexOfType));
        }
        final boolean _tmpNearby;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfNearby);
        _tmpNearby = _tmp_10 != 0;
        _result.setNearby(_tmpNearby);
        final boolean _tmpIsGated;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfGated);
        _tmpIsGated = _tmp_11 != 0;
        _result.setGated(_tmpIsGated);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.setName(null);
        } else {
          _result.setName(_cursor.getString(_cursorIndexOfName));
        }
        if (_cursor.isNull(_cursorIndexOfNumber)) {
          _result.setNumber(null);
        } else {
          _result.setNumber(_cursor.getString(_cursorIndexOfNumber));
        }
        final String _tmp_12;
        if (_cursor.isNull(_cursorIndexOfNotifications)) {
          _tmp_12 = null;
        } else {
          _tmp_12 = _cursor.getString(_cursorIndexOfNotifications);
        }
        _result.setNotifications(NotificationTypeConverter.INSTANCE.fromJsonString(_tmp_12));
        if (_cursor.isNull(_cursorIndexOfOperatorName)) {
          _result.setOperatorName(null);
        } else {
          _result.setOperatorName(_cursor.getString(_cursorIndexOfOperatorName));
        }
        if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
          _result.setPhoneNumber(null);
        } else {
          _result.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
        }
        final String _tmp_13;
        if (_cursor.isNull(_cursorIndexOfPaymentMethods)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getString(_cursorIndexOfPaymentMethods);
        }
        _result.setPaymentMethods(StringArrayListTypeConverter.INSTANCE.fromString(_tmp_13));
        final String _tmp_14;
        if (_cursor.isNull(_cursorIndexOfChargingZones)) {
          _tmp_14 = null;
        } else {
          _tmp_14 = _cursor.getString(_cursorIndexOfChargingZones);
        }
        _result.setChargingZones(ChargingZoneConverter.INSTANCE.fromJsonString(_tmp_14));
        final String _tmp_15;
        if (_cursor.isNull(_cursorIndexOfChargingPorts)) {
          _tmp_15 = null;
        } else {
          _tmp_15 = _cursor.getString(_cursorIndexOfChargingPorts);
        }
        _result.setChargingPorts(ChargingZoneConverter.INSTANCE.fromJsonString(_tmp_15));
        if (_cursor.isNull(_cursorIndexOfTimeZone)) {
          _result.setTimeZone(null);
        } else {
          _result.setTimeZone(_cursor.getString(_cursorIndexOfTimeZone));
        }
        final boolean _tmpIsOpen;
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfIsOpen);
        _tmpIsOpen = _tmp_16 != 0;
        _result.setOpen(_tmpIsOpen);
        _result.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
        _result.setLocation(_tmpLocation);
        _result.setSettings(_tmpSettings);
        _result.setOccupancy(_tmpOccupancy);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor first, then the pooled query object, both in finally.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Observes the zones whose nearby flag is set. The list refreshes after each table change, so
   * clearNearbyZones empties it and inserts with nearby true add to it.
   */
  @Override
  public LiveData<List<Zone>> getNearbyZones() {
    // Matches nearby = 1 exactly. The binder only ever writes 0 or 1, so this agrees with the
    // readers' non-zero test for rows stored through insert; a row holding another non-zero value
    // would read as nearby but not be listed here. There is no ORDER BY, so the list order is
    // whatever SQLite returns.
    final String _sql = "SELECT * From zones WHERE nearby = 1";
    // No parameters, so nothing is bound before the query object is handed to the LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"zones"}, false, new Callable<List<Zone>>() {
      @Override
      protected void finalize() {
        // Kept bound and unreleased until the Callable is collected, because every refresh
        // re-executes it.
        _statement.release();
      }

      @Override
      public List<Zone> call() throws Exception {
        // Each table change produces a new cursor and a new list; earlier lists already delivered
        // to observers are not modified.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfNearby = CursorUtil.getColumnIndexOrThrow(_cursor, "nearby");
          final int _cursorIndexOfGated = CursorUtil.getColumnIndexOrThrow(_cursor, "isGated");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "notifications");
          final int _cursorIndexOfOperatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorName");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
          final int _cursorIndexOfPaymentMethods = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentMethods");
          final int _cursorIndexOfChargingZones = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingZones");
          final int _cursorIndexOfChargingPorts = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingPorts");
          final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
          final int _cursorIndexOfIsOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpen");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfCc = CursorUtil.getColumnIndexOrThrow(_cursor, "cc");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postalCode");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfAlphaNumericSpacesEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "alphaNumericSpacesEnabled");
          final int _cursorIndexOfExtensionsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "extensionsEnabled");
          final int _cursorIndexOfStopParkingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "stopParkingEnabled");
          final int _cursorIndexOfSmsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "smsEnabled");
          final int _cursorIndexOfSmsReceiptsEnabledByDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "smsReceiptsEnabledByDefault");
          final int _cursorIndexOfSmsRemindersEnabledByDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "smsRemindersEnabledByDefault");
          final int _cursorIndexOfParkingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "parkingEnabled");
          final int _cursorIndexOfIsCommercial = CursorUtil.getColumnIndexOrThrow(_cursor, "isCommercial");
          final int _cursorIndexOfOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "open");
          final int _cursorIndexOfSpacesOccupied = CursorUtil.getColumnIndexOrThrow(_cursor, "spacesOccupied");
          final int _cursorIndexOfSpacesTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "spacesTotal");
          final int _cursorIndexOfOccupancyLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "occupancyLevel");
          // Pre-sized to the number of nearby rows in this run.
          final List<Zone> _result = new ArrayList<Zone>(_cursor.getCount());
          // Every nearby row becomes one list item; none nearby yields an empty list rather than
          // null.
          while (_cursor.moveToNext()) {
            final Zone _item;
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final String _tmpCc;
            if (_cursor.isNull(_cursorIndexOfCc)) {
              _tmpCc = null;
            } else {
              _tmpCc = _cursor.getString(_cursorIndexOfCc);
            }
            final String _tmpCity;
            if (_cursor.isNull(_cursorIndexOfCity)) {
              _tmpCity = null;
            } else {
              _tmpCity = _cursor.getString(_cursorIndexOfCity);
            }
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final String _tmpPostalCode;
            if (_cursor.isNull(_cursorIndexOfPostalCode)) {
              _tmpPostalCode = null;
            } else {
              _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final Location _tmpLocation = new Location(_tmpAddress,_tmpCc,_tmpCity,_tmpCountry,_tmpLat,_tmpLng,_tmpPostalCode,_tmpState);
            final boolean _tmpAlphaNumericSpacesEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAlphaNumericSpacesEnabled);
            _tmpAlphaNumericSpacesEnabled = _tmp != 0;
            final boolean _tmpExtensionsEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfExtensionsEnabled);
            _tmpExtensionsEnabled = _tmp_1 != 0;
            final boolean _tmpStopParkingEnabled;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfStopParkingEnabled);
            _tmpStopParkingEnabled = _tmp_2 != 0;
            final boolean _tmpSmsEnabled;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSmsEnabled);
            _tmpSmsEnabled = _tmp_3 != 0;
            final boolean _tmpSmsReceiptsEnabledByDefault;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSmsReceiptsEnabledByDefault);
            _tmpSmsReceiptsEnabledByDefault = _tmp_4 != 0;
            final boolean _tmpSmsRemindersEnabledByDefault;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfSmsRemindersEnabledByDefault);
            _tmpSmsRemindersEnabledByDefault = _tmp_5 != 0;
            final boolean _tmpParkingEnabled;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfParkingEnabled);
            _tmpParkingEnabled = _tmp_6 != 0;
            final boolean _tmpIsCommercial;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsCommercial);
            _tmpIsCommercial = _tmp_7 != 0;
            final Zone.Settings _tmpSettings = new Zone.Settings(_tmpAlphaNumericSpacesEnabled,_tmpExtensionsEnabled,_tmpStopParkingEnabled,_tmpSmsEnabled,_tmpSmsReceiptsEnabledByDefault,_tmpSmsRemindersEnabledByDefault,_tmpParkingEnabled,_tmpIsCommercial);
            final Zone.Occupancy _tmpOccupancy;
            // Occupancy presence is decided per row by the four-column NULL test, as in getAll.
            if ((_cursor.isNull(_cursorIndexOfOpen) && _cursor.isNull(_cursorIndexOfSpacesOccupied) && _cursor.isNull(_cursorIndexOfSpacesTotal) && _cursor.isNull(_cursorIndexOfOccupancyLevel))) {
              _tmpOccupancy = null;
            } else {
              final boolean _tmpOpen;
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfOpen);
              _tmpOpen = _tmp_8 != 0;
              final Integer _tmpSpacesOccupied;
              if (_cursor.isNull(_cursorIndexOfSpacesOccupied)) {
                _tmpSpacesOccupied = null;
              } else {
                _tmpSpacesOccupied = _cursor.getInt(_cursorIndexOfSpacesOccupied);
              }
              final Integer _tmpSpacesTotal;
              if (_cursor.isNull(_cursorIndexOfSpacesTotal)) {
                _tmpSpacesTotal = null;
              } else {
                _tmpSpacesTotal = _cursor.getInt(_cursorIndexOfSpacesTotal);
              }
              final OccupancyLevel _tmpOccupancyLevel;
              final String _tmp_9;
              if (_cursor.isNull(_cursorIndexOfOccupancyLevel)) {
                _tmp_9 = null;
              } else {
                _tmp_9 = _cursor.getString(_cursorIndexOfOccupancyLevel);
              }
              _tmpOccupancyLevel = OccupancyLevelTypeConverter.INSTANCE.fromJsonString(_tmp_9);
              _tmpOccupancy = new Zone.Occupancy(_tmpOpen,_tmpSpacesOccupied,_tmpSpacesTotal,_tmpOccupancyLevel);
            }
            _item = new Zone();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _item.setUuid(null);
            } else {
              _item.setUuid(_cursor.getString(_cursorIndexOfUuid));
            }
            if (_cursor.isNull(_cursorIndexOfInfo)) {
              _item.setInfo(null);
            } else {
              _item.setInfo(_cursor.getString(_cursorIndexOfInfo));
            }
            if (_cursor.isNull(_cursorIndexOfType)) {
              _item.setType(null);
            } else {
              _item.setType(_cursor.getString(_cursorIndexOfType));
            }
            // Every row here was selected with nearby = 1, so this decoding yields true for each
            // item in the list.
            final boolean _tmpNearby;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfNearby);
            _tmpNearby = _tmp_10 != 0;
            _item.setNearby(_tmpNearby);
            final boolean _tmpIsGated;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfGated);
            _tmpIsGated = _tmp_11 != 0;
            _item.setGated(_tmpIsGated);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.setName(null);
            } else {
              _item.setName(_cursor.getString(_cursorIndexOfName));
            }
            if (_cursor.isNull(_cursorIndexOfNumber)) {
              _item.setNumber(null);
            } else {
              _item.setNumber(_cursor.getString(_cursorIndexOfNumber));
            }
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfNotifications)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfNotifications);
            }
            _item.setNotifications(NotificationTypeConverter.INSTANCE.fromJsonString(_tmp_12));
            if (_cursor.isNull(_cursorIndexOfOperatorName)) {
              _item.setOperatorName(null);
            } else {
              _item.setOperatorName(_cursor.getString(_cursorIndexOfOperatorName));
            }
            if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
              _item.setPhoneNumber(null);
            } else {
              _item.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
            }
            final String _tmp_13;
            if (_cursor.isNull(_cursorIndexOfPaymentMethods)) {
              _tmp_13 = null;
            } else {
              _tmp_13 = _cursor.getString(_cursorIndexOfPaymentMethods);
            }
            _item.setPaymentMethods(StringArrayListTypeConverter.INSTANCE.fromString(_tmp_13));
            final String _tmp_14;
            if (_cursor.isNull(_cursorIndexOfChargingZones)) {
              _tmp_14 = null;
            } else {
              _tmp_14 = _cursor.getString(_cursorIndexOfChargingZones);
            }
            _item.setChargingZones(ChargingZoneConverter.INSTANCE.fromJsonString(_tmp_14));
            final String _tmp_15;
            if (_cursor.isNull(_cursorIndexOfChargingPorts)) {
              _tmp_15 = null;
            } else {
              _tmp_15 = _cursor.getString(_cursorIndexOfChargingPorts);
            }
            _item.setChargingPorts(ChargingZoneConverter.INSTANCE.fromJsonString(_tmp_15));
            if (_cursor.isNull(_cursorIndexOfTimeZone)) {
              _item.setTimeZone(null);
            } else {
              _item.setTimeZone(_cursor.getString(_cursorIndexOfTimeZone));
            }
            final boolean _tmpIsOpen;
            final int _tmp_16;
            _tmp_16 = _cursor.getInt(_cursorIndexOfIsOpen);
            _tmpIsOpen = _tmp_16 != 0;
            _item.setOpen(_tmpIsOpen);
            _item.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
            _item.setLocation(_tmpLocation);
            _item.setSettings(_tmpSettings);
            _item.setOccupancy(_tmpOccupancy);
            // Items are added in cursor order.
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor in finally also covers a converter throwing partway through the
          // list.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Observes all zones with this number whose updated value is greater than the threshold. It
   * returns a list because nothing here makes number unique, so several zones can share one.
   */
  @Override
  public LiveData<List<Zone>> findByNumber(final String zoneCode, final long updated) {
    // The same strict filter as findById: with rows of updated 300 and 700, a threshold of 500
    // returns only the second.
    final String _sql = "SELECT * FROM zones WHERE number = ? AND updated > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null zoneCode binds SQL NULL, and number = NULL matches nothing, so the LiveData then
    // always holds an empty list.
    if (zoneCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, zoneCode);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, updated);
    // Refreshes after every change to zones, rebinding nothing: the number and threshold bound
    // here stay fixed for the lifetime of this LiveData.
    return __db.getInvalidationTracker().createLiveData(new String[]{"zones"}, false, new Callable<List<Zone>>() {
      @Override
      protected void finalize() {
        // The bound number and threshold must survive every refresh, so the query object is only
        // released when this Callable is collected.
        _statement.release();
      }

      @Override
      public List<Zone> call() throws Exception {
        // Each refresh queries with the same bound values and builds a new list.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfNearby = CursorUtil.getColumnIndexOrThrow(_cursor, "nearby");
          final int _cursorIndexOfGated = CursorUtil.getColumnIndexOrThrow(_cursor, "isGated");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "notifications");
          final int _cursorIndexOfOperatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorName");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
          final int _cursorIndexOfPaymentMethods = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentMethods");
          final int _cursorIndexOfChargingZones = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingZones");
          final int _cursorIndexOfChargingPorts = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingPorts");
          final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
          final int _cursorIndexOfIsOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpen");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfCc = CursorUtil.getColumnIndexOrThrow(_cursor, "cc");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postalCode");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfAlphaNumericSpacesEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "alphaNumericSpacesEnabled");
          final int _cursorIndexOfExtensionsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "extensionsEnabled");
          final int _cursorIndexOfStopParkingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "stopParkingEnabled");
          final int _cursorIndexOfSmsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "smsEnabled");
          final int _cursorIndexOfSmsReceiptsEnabledByDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "smsReceiptsEnabledByDefault");
          final int _cursorIndexOfSmsRemindersEnabledByDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "smsRemindersEnabledByDefault");
          final int _cursorIndexOfParkingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "parkingEnabled");
          final int _cursorIndexOfIsCommercial = CursorUtil.getColumnIndexOrThrow(_cursor, "isCommercial");
          final int _cursorIndexOfOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "open");
          final int _cursorIndexOfSpacesOccupied = CursorUtil.getColumnIndexOrThrow(_cursor, "spacesOccupied");
          final int _cursorIndexOfSpacesTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "spacesTotal");
          final int _cursorIndexOfOccupancyLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "occupancyLevel");
          // Sized to the number of matching rows.
          final List<Zone> _result = new ArrayList<Zone>(_cursor.getCount());
          // There is no ORDER BY, so zones sharing a number arrive in whatever order SQLite
          // returns them, which callers should not rely on.
          while (_cursor.moveToNext()) {
            final Zone _item;
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final String _tmpCc;
            if (_cursor.isNull(_cursorIndexOfCc)) {
              _tmpCc = null;
            } else {
              _tmpCc = _cursor.getString(_cursorIndexOfCc);
            }
            final String _tmpCity;
            if (_cursor.isNull(_cursorIndexOfCity)) {
              _tmpCity = null;
            } else {
              _tmpCity = _cursor.getString(_cursorIndexOfCity);
            }
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final String _tmpPostalCode;
            if (_cursor.isNull(_cursorIndexOfPostalCode)) {
              _tmpPostalCode = null;
            } else {
              _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final Location _tmpLocation = new Location(_tmpAddress,_tmpCc,_tmpCity,_tmpCountry,_tmpLat,_tmpLng,_tmpPostalCode,_tmpState);
            final boolean _tmpAlphaNumericSpacesEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAlphaNumericSpacesEnabled);
            _tmpAlphaNumericSpacesEnabled = _tmp != 0;
            final boolean _tmpExtensionsEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfExtensionsEnabled);
            _tmpExtensionsEnabled = _tmp_1 != 0;
            final boolean _tmpStopParkingEnabled;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfStopParkingEnabled);
            _tmpStopParkingEnabled = _tmp_2 != 0;
            final boolean _tmpSmsEnabled;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSmsEnabled);
            _tmpSmsEnabled = _tmp_3 != 0;
            final boolean _tmpSmsReceiptsEnabledByDefault;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfSmsReceiptsEnabledByDefault);
            _tmpSmsReceiptsEnabledByDefault = _tmp_4 != 0;
            final boolean _tmpSmsRemindersEnabledByDefault;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfSmsRemindersEnabledByDefault);
            _tmpSmsRemindersEnabledByDefault = _tmp_5 != 0;
            final boolean _tmpParkingEnabled;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfParkingEnabled);
            _tmpParkingEnabled = _tmp_6 != 0;
            final boolean _tmpIsCommercial;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsCommercial);
            _tmpIsCommercial = _tmp_7 != 0;
            final Zone.Settings _tmpSettings = new Zone.Settings(_tmpAlphaNumericSpacesEnabled,_tmpExtensionsEnabled,_tmpStopParkingEnabled,_tmpSmsEnabled,_tmpSmsReceiptsEnabledByDefault,_tmpSmsRemindersEnabledByDefault,_tmpParkingEnabled,_tmpIsCommercial);
            final Zone.Occupancy _tmpOccupancy;
            // Occupancy presence per row follows the same all-four-NULL rule as every other reader
            // here.
            if ((_cursor.isNull(_cursorIndexOfOpen) && _cursor.isNull(_cursorIndexOfSpacesOccupied) && _cursor.isNull(_cursorIndexOfSpacesTotal) && _cursor.isNull(_cursorIndexOfOccupancyLevel))) {
              _tmpOccupancy = null;
            } else {
              final boolean _tmpOpen;
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfOpen);
              _tmpOpen = _tmp_8 != 0;
              final Integer _tmpSpacesOccupied;
              if (_cursor.isNull(_cursorIndexOfSpacesOccupied)) {
                _tmpSpacesOccupied = null;
              } else {
                _tmpSpacesOccupied = _cursor.getInt(_cursorIndexOfSpacesOccupied);
              }
              final Integer _tmpSpacesTotal;
              if (_cursor.isNull(_cursorIndexOfSpacesTotal)) {
                _tmpSpacesTotal = null;
              } else {
                _tmpSpacesTotal = _cursor.getInt(_cursorIndexOfSpacesTotal);
              }
              final OccupancyLevel _tmpOccupancyLevel;
              final String _tmp_9;
              if (_cursor.isNull(_cursorIndexOfOccupancyLevel)) {
                _tmp_9 = null;
              } else {
                _tmp_9 = _cursor.getString(_cursorIndexOfOccupancyLevel);
              }
              _tmpOccupancyLevel = OccupancyLevelTypeConverter.INSTANCE.fromJsonString(_tmp_9);
              _tmpOccupancy = new Zone.Occupancy(_tmpOpen,_tmpSpacesOccupied,_tmpSpacesTotal,_tmpOccupancyLevel);
            }
            // Each matching row is mapped to its own Zone with the shared setter order.
            _item = new Zone();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _item.setUuid(null);
            } else {
              _item.setUuid(_cursor.getString(_cursorIndexOfUuid));
            }
            if (_cursor.isNull(_cursorIndexOfInfo)) {
              _item.setInfo(null);
            } else {
              _item.setInfo(_cursor.getString(_cursorIndexOfInfo));
            }
            if (_cursor.isNull(_cursorIndexOfType)) {
              _item.setType(null);
            } else {
              _item.setType(_cursor.getString(_cursorIndexOfType));
            }
            final boolean _tmpNearby;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfNearby);
            _tmpNearby = _tmp_10 != 0;
            _item.setNearby(_tmpNearby);
            final boolean _tmpIsGated;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfGated);
            _tmpIsGated = _tmp_11 != 0;
            _item.setGated(_tmpIsGated);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.setName(null);
            } else {
              _item.setName(_cursor.getString(_cursorIndexOfName));
            }
            if (_cursor.isNull(_cursorIndexOfNumber)) {
              _item.setNumber(null);
            } else {
              _item.setNumber(_cursor.getString(_cursorIndexOfNumber));
            }
            final String _tmp_12;
            if (_cursor.isNull(_cursorIndexOfNotifications)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getString(_cursorIndexOfNotifications);
            }
            _item.setNotifications(NotificationTypeConverter.INSTANCE.fromJsonString(_tmp_12));
            if (_cursor.isNull(_cursorIndexOfOperatorName)) {
              _item.setOperatorName(null);
            } else {
              _item.setOperatorName(_cursor.getString(_cursorIndexOfOperatorName));
            }
            if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
              _item.setPhoneNumber(null);
            } else {
              _item.setPhoneNumber(_cursor.getString(_cursorIndexOfPhoneNumber));
            }
            final String _tmp_13;
            if (_cursor.isNull(_cursorIndexOfPaymentMethods)) {
              _tmp_13 = null;
            } else {
              _tmp_13 = _cursor.getString(_cursorIndexOfPaymentMethods);
            }
            _item.setPaymentMethods(StringArrayListTypeConverter.INSTANCE.fromString(_tmp_13));
            final String _tmp_14;
            if (_cursor.isNull(_cursorIndexOfChargingZones)) {
              _tmp_14 = null;
            } else {
              _tmp_14 = _cursor.getString(_cursorIndexOfChargingZones);
            }
            _item.setChargingZones(ChargingZoneConverter.INSTANCE.fromJsonString(_tmp_14));
            final String _tmp_15;
            if (_cursor.isNull(_cursorIndexOfChargingPorts)) {
              _tmp_15 = null;
            } else {
              _tmp_15 = _cursor.getString(_cursorIndexOfChargingPorts);
            }
            _item.setChargingPorts(ChargingZoneConverter.INSTANCE.fromJsonString(_tmp_15));
            if (_cursor.isNull(_cursorIndexOfTimeZone)) {
              _item.setTimeZone(null);
            } else {
              _item.setTimeZone(_cursor.getString(_cursorIndexOfTimeZone));
            }
            final boolean _tmpIsOpen;
            final int _tmp_16;
            _tmp_16 = _cursor.getInt(_cursorIndexOfIsOpen);
            _tmpIsOpen = _tmp_16 != 0;
            _item.setOpen(_tmpIsOpen);
            // The updated value read back lets a caller pass the newest one as the next threshold
            // to see only later changes.
            _item.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
            _item.setLocation(_tmpLocation);
            _item.setSettings(_tmpSettings);
            _item.setOccupancy(_tmpOccupancy);
            // Appended in cursor order; an empty list means no zone with this number is newer than
            // the threshold.
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is always closed; the bound query stays alive for the next refresh.
          _cursor.close();
        }
      }
    });
  }
}
