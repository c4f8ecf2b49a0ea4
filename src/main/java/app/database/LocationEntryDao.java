/*
 * Inserts one LocationEntry row inside a Room transaction and leaves the SQL and binding to an
 * insertion adapter created once from the database.
 */
package app.database;

import androidx.room.RoomDatabase;

public final class LocationEntryDao implements LocationDao {
  public final RoomDatabase __db;

  public final LocationEntryInsertAdapter __insertionAdapterOfLocationEntry;

  public LocationEntryDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationEntry = new LocationEntryInsertAdapter(__db);
  }

  @Override
  public void insertLocation(LocationEntry entry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocationEntry.insert(entry);
      // Without this mark, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
