package cloud.priravo.sdk.test

import androidx.room.RoomDatabase

/**
 * The analytics database that AnalyticsDatabaseFactory builds; it has no tables that the SDK reads.
 */
abstract class AnalyticsDatabase : RoomDatabase()
