package cloud.priravo.sdk.loggerdatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.database.EventDao;
import app.database.GeofenceDao;
import app.database.LocationDao;
import app.database.LocationEntryDao;
import app.database.LoggerDao;
import app.database.LoggerEntityDao;

/**
 * Room database over three tables; the version is 2 and the identity hash must stay in step with
 * the schema below.
 */
@SuppressWarnings("unchecked")
public final class LoggerDatabase_Impl extends LoggerDatabase {
    public volatile LoggerEntityDao loggerEntityDao;
    public volatile GeofenceDao      observedGeofenceDao;
    public volatile LocationEntryDao locationEntryDao;

    @Override public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 2; a change to any table needs a new version and hash, or opening an
        // older file fails validation.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override public final void createAllTables(SupportSQLiteDatabase database) {
                // The id column autoincrements, so ids from deleted rows are not handed out again.
                database.execSQL("CREATE TABLE IF NOT EXISTS `LoggerEntity` (`location` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `entered` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                database.execSQL("CREATE TABLE IF NOT EXISTS `ObservedGeofence` (`requestId` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                database.execSQL("CREATE TABLE IF NOT EXISTS `LocationEntry` (`latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL NOT NULL, `time` INTEGER NOT NULL, `type` INTEGER NOT NULL, `entered` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The value written here must equal the identity hash passed to RoomOpenHelper
                // below, or the stored database will be taken as a different schema.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2326e82e36f1ecd91439ae3b8bef1dc6')");
            }

            // Only drops the tables; callbacks hear of it as a destructive migration so they can
            // rebuild state.
            @Override public final void dropAllTables(SupportSQLiteDatabase database) {
                database.execSQL("DROP TABLE IF EXISTS `LoggerEntity`");
                database.execSQL("DROP TABLE IF EXISTS `ObservedGeofence`");
                database.execSQL("DROP TABLE IF EXISTS `LocationEntry`");
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onDestructiveMigration(database);
                    }
                }
            }

            @Override public final void onCreate(SupportSQLiteDatabase database) {
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onCreate(database);
                    }
                }
            }

            @Override public final void onOpen(SupportSQLiteDatabase database) {
                // Stores the handle before the tracker is set up, since the tracker works through
                // this database.
                mDatabase = database;
                internalInitInvalidationTracker(database);
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onOpen(database);
                    }
                }
            }

            @Override public final void onPreMigrate(SupportSQLiteDatabase database) {
                // Triggers are dropped before migration so they cannot fire against tables that
                // are being changed.
                DBUtil.dropFtsSyncTriggers(database);
            }

            @Override public final void onPostMigrate(SupportSQLiteDatabase database) {
            }

            // Checks each table against the expected columns and returns at the first mismatch,
            // with both shapes in the message.
            @Override public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                final HashMap<String, TableInfo.Column> loggerEntityColumns = new HashMap<>(6);
                // In Column arguments, true marks NOT NULL and the fourth value gives the primary
                // key position, 0 meaning not part of the key.
                loggerEntityColumns.put("location", new TableInfo.Column("location", "TEXT", true, 0, null, 1));
                loggerEntityColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                // Latitude, longitude and entered may be null in this table, which matches the
                // CREATE statement above.
                loggerEntityColumns.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, 1));
                loggerEntityColumns.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, 1));
                loggerEntityColumns.put("entered", new TableInfo.Column("entered", "INTEGER", false, 0, null, 1));
                // id is the one primary key column, at position 1.
                loggerEntityColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                final HashSet<TableInfo.ForeignKey> loggerEntityForeignKeys = new HashSet<>(0);
                final HashSet<TableInfo.Index> loggerEntityIndices = new HashSet<>(0);
                final TableInfo loggerEntityInfo = new TableInfo("LoggerEntity", loggerEntityColumns, loggerEntityForeignKeys, loggerEntityIndices);
                final TableInfo loggerEntityExisting = TableInfo.read(database, "LoggerEntity");
                if (!loggerEntityInfo.equals(loggerEntityExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "LoggerEntity(cloud.priravo.sdk.loggerdatabase.LoggerEntity).\n Expected:\n" + loggerEntityInfo + "\n Found:\n" + loggerEntityExisting);
                }
                final HashMap<String, TableInfo.Column> observedGeofenceColumns = new HashMap<>(5);
                observedGeofenceColumns.put("requestId", new TableInfo.Column("requestId", "TEXT", true, 0, null, 1));
                observedGeofenceColumns.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
                observedGeofenceColumns.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
                observedGeofenceColumns.put("radius", new TableInfo.Column("radius", "REAL", true, 0, null, 1));
                observedGeofenceColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                final HashSet<TableInfo.ForeignKey> observedGeofenceForeignKeys = new HashSet<>(0);
                final HashSet<TableInfo.Index> observedGeofenceIndices = new HashSet<>(0);
                final TableInfo observedGeofenceInfo = new TableInfo("ObservedGeofence", observedGeofenceColumns, observedGeofenceForeignKeys, observedGeofenceIndices);
                final TableInfo observedGeofenceExisting = TableInfo.read(database, "ObservedGeofence");
                if (!observedGeofenceInfo.equals(observedGeofenceExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "ObservedGeofence(cloud.priravo.sdk.loggerdatabase.ObservedGeofence).\n Expected:\n" + observedGeofenceInfo + "\n Found:\n" + observedGeofenceExisting);
                }
                final HashMap<String, TableInfo.Column> locationEntryColumns = new HashMap<>(7);
                locationEntryColumns.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
                locationEntryColumns.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
                locationEntryColumns.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0, null, 1));
                locationEntryColumns.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
                locationEntryColumns.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                // entered is the only nullable column here; it must stay nullable in both the SQL
                // and this map.
                locationEntryColumns.put("entered", new TableInfo.Column("entered", "INTEGER", false, 0, null, 1));
                locationEntryColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                final HashSet<TableInfo.ForeignKey> locationEntryForeignKeys = new HashSet<>(0);
                final HashSet<TableInfo.Index> locationEntryIndices = new HashSet<>(0);
                final TableInfo locationEntryInfo = new TableInfo("LocationEntry", locationEntryColumns, locationEntryForeignKeys, locationEntryIndices);
                final TableInfo locationEntryExisting = TableInfo.read(database, "LocationEntry");
                if (!locationEntryInfo.equals(locationEntryExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "LocationEntry(cloud.priravo.sdk.loggerdatabase.LocationEntry).\n Expected:\n" + locationEntryInfo + "\n Found:\n" + locationEntryExisting);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "2326e82e36f1ecd91439ae3b8bef1dc6", "4a1703c38d906b88476b1cf0e362d25f");
        // The open helper is wrapped as the callback, so create, open and migrate all pass through
        // the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Only these three tables are observed; a table missing from this list would not notify
        // observers when it changes.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "LoggerEntity", "ObservedGeofence", "LocationEntry");
    }

    @Override
    public final void clearAllTables() {
        // Deleting and vacuuming block, so calling from the main thread is refused.
        super.assertNotMainThread();
        final SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            database.execSQL("DELETE FROM `LoggerEntity`");
            database.execSQL("DELETE FROM `ObservedGeofence`");
            database.execSQL("DELETE FROM `LocationEntry`");
            super.setTransactionSuccessful();
        } finally {
            // The transaction is ended even when a delete throws; if nothing was marked
            // successful, the deletes roll back.
            super.endTransaction();
            // A full checkpoint moves WAL pages into the main file before VACUUM shrinks it.
            database.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer one is still
            // open.
            if (!database.inTransaction()) {
                database.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final LoggerDao getLoggerDao() {
        // Double-checked lazy creation: the volatile field makes the unlocked read see a fully
        // built DAO, and the lock builds it once.
        if (loggerEntityDao != null) {
            return loggerEntityDao;
        }
        synchronized (this) {
            if (loggerEntityDao == null) {
                loggerEntityDao = new LoggerEntityDao(this);
            }
            return loggerEntityDao;
        }
    }

    @Override
    public final EventDao getEventDao() {
        if (observedGeofenceDao != null) {
            return observedGeofenceDao;
        }
        // Same pattern as above; the geofence DAO is returned under the EventDao type.
        synchronized (this) {
            if (observedGeofenceDao == null) {
                observedGeofenceDao = new GeofenceDao(this);
            }
            return observedGeofenceDao;
        }
    }

    @Override
    public final LocationDao getSessionDao() {
        if (locationEntryDao != null) {
            return locationEntryDao;
        }
        // Same pattern as above; the location entry DAO is returned under the LocationDao type.
        synchronized (this) {
            if (locationEntryDao == null) {
                locationEntryDao = new LocationEntryDao(this);
            }
            return locationEntryDao;
        }
    }
}
