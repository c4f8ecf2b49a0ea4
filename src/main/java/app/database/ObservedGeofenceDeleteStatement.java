/*
 * Provides the reusable statement that deletes every ObservedGeofence row; GeofenceDao acquires
 * it, runs it and releases it.
 */
package app.database;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ObservedGeofenceDeleteStatement extends SharedSQLiteStatement {
  public ObservedGeofenceDeleteStatement(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    final String _query = "DELETE FROM ObservedGeofence";
    return _query;
  }
}
