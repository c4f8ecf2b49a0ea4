/*
 * Supplies the SQL and bindings Room uses to insert ObservedGeofence rows, including the list
 * insert that GeofenceDao runs.
 */
package app.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ObservedGeofenceInsertAdapter extends EntityInsertionAdapter<ObservedGeofence> {
  public ObservedGeofenceInsertAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    // nullif turns the id 0 bound below into NULL.
    return "INSERT OR ABORT INTO `ObservedGeofence` (`requestId`,`latitude`,`longitude`,`radius`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, ObservedGeofence value) {
    // requestId is the only nullable field; a null value binds SQL NULL, while the coordinates and
    // radius bind as doubles.
    if (value.requestId == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, value.requestId);
    }
    statement.bindDouble(2, value.latitude);
    statement.bindDouble(3, value.longitude);
    statement.bindDouble(4, value.radius);
    // 0 lässt die Datenbank die id vergeben (nullif)
    statement.bindLong(5, 0);
  }
}
