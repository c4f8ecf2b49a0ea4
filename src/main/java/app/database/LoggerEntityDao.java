/*
 * Implements LoggerDao by inserting one LoggerEntity through an insertion adapter, inside a Room
 * transaction that commits only when the insert returns normally.
 */
package app.database;

import androidx.room.RoomDatabase;

public final class LoggerEntityDao implements LoggerDao {
  public final RoomDatabase __db;

  public final LoggerEntityInsertAdapter __insertionAdapterOfLoggerEntity;

  public LoggerEntityDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLoggerEntity = new LoggerEntityInsertAdapter(__db);
  }

  public void insertEntry(LoggerEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLoggerEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      // Runs even when insert throws, ending the transaction without a commit.
      __db.endTransaction();
    }
  }
}
