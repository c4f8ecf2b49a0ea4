/*
 * Runs the two write operations on the ObservedGeofence table, each in its own Room transaction.
 * deleteAll clears the table through a shared delete statement, and insert adds a list of rows
 * through an insertion adapter. Both helpers are built once in the constructor from the same
 * database.
 */
package app.database;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

public final class GeofenceDao implements EventDao {
  public final RoomDatabase __db;

  public final ObservedGeofenceInsertAdapter __insertionAdapterOfObservedGeofence;

  public final ObservedGeofenceDeleteStatement __deleteStatement;

  public GeofenceDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfObservedGeofence = new ObservedGeofenceInsertAdapter(__db);
    this.__deleteStatement = new ObservedGeofenceDeleteStatement(__db);
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deleteStatement.acquire();
    __db.beginTransaction();
    try {
      // The statement was acquired before the transaction began, so the same compiled delete runs
      // inside it.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction ends, so a later deleteAll can reuse
      // it even when the update throws.
      __deleteStatement.release(_stmt);
    }
  }

  @Override
  public void insert(List<ObservedGeofence> geofences) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfObservedGeofence.insert(geofences);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
