package cloud.priravo.sdk.loggerdatabase

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.database.EventDao
import app.database.LocationDao
import app.database.LoggerDao

/**
 * The log of location updates and registered geofences; LoggerDatabase_Impl is its Room
 * implementation.
 */
abstract class LoggerDatabase : RoomDatabase() {
    abstract fun getLoggerDao(): LoggerDao

    abstract fun getEventDao(): EventDao

    abstract fun getSessionDao(): LocationDao

    companion object {
        val factory = LoggerDatabaseFactory()
    }

    /**
     * Builds the database once per process.
     */
    class LoggerDatabaseFactory {
        @Volatile
        var instance: LoggerDatabase? = null

        fun getInstance(context: Context): LoggerDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, LoggerDatabase::class.java, "cloud_priravo_logger_db")
                    .build().also { instance = it }
            }
    }
}
