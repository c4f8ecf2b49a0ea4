/*
 * Supplies the SQL and the parameter binding that Room's insertion adapter uses to write one
 * LocationEntry row.
 */
package app.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class LocationEntryInsertAdapter extends EntityInsertionAdapter<LocationEntry> {
  public LocationEntryInsertAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    // Seven placeholders in column order; the last is wrapped in nullif, so the id value 0 bound
    // by bind is stored as NULL.
    return "INSERT OR ABORT INTO `LocationEntry` (`latitude`,`longitude`,`accuracy`,`time`,`type`,`entered`,`id`) VALUES (?,?,?,?,?,?,nullif(?, 0))";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, LocationEntry value) {
    statement.bindDouble(1, value.latitude);
    statement.bindDouble(2, value.longitude);
    statement.bindDouble(3, value.accuracy);
    statement.bindLong(4, value.time);
    statement.bindLong(5, value.type);
    final Boolean entered = value.entered;
    // The nullable Boolean has three outcomes: null binds SQL NULL, true binds 1 and false binds
    // 0.
    final Integer _tmp = entered == null ? null : (entered ? 1 : 0);
    if (_tmp == null) {
      statement.bindNull(6);
    } else {
      statement.bindLong(6, _tmp);
    }
    // 0 lässt die Datenbank die id vergeben (nullif)
    statement.bindLong(7, 0);
  }
}
