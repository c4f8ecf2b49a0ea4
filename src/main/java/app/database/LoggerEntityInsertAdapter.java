/*
 * Supplies the SQL and bindings Room uses to insert a LoggerEntity, binding SQL NULL for each
 * absent nullable field instead of a value.
 */
package app.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class LoggerEntityInsertAdapter extends EntityInsertionAdapter<LoggerEntity> {
  public LoggerEntityInsertAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    // Six placeholders; the sixth, for id, passes through nullif, so the bound 0 is stored as
    // NULL.
    return "INSERT OR ABORT INTO `LoggerEntity` (`location`,`timestamp`,`latitude`,`longitude`,`entered`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, LoggerEntity value) {
    // Each nullable field is checked before binding; only timestamp is bound directly as a long.
    if (value.location == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, value.location);
    }
    statement.bindLong(2, value.timestamp);
    if (value.latitude == null) {
      statement.bindNull(3);
    } else {
      statement.bindDouble(3, value.latitude);
    }
    if (value.longitude == null) {
      statement.bindNull(4);
    } else {
      statement.bindDouble(4, value.longitude);
    }
    final Boolean entered = value.entered;
    // For example, entered = false binds 0 at index 5, and entered = null binds NULL.
    final Integer _tmp = entered == null ? null : (entered ? 1 : 0);
    if (_tmp == null) {
      statement.bindNull(5);
    } else {
      statement.bindLong(5, _tmp);
    }
    // 0 lässt die Datenbank die id vergeben (nullif)
    statement.bindLong(6, 0);
  }
}
