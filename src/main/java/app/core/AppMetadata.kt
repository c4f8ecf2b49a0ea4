/*
 * Reads the app's manifest meta-data once at construction and answers typed lookups from it,
 * falling back to defaults when the bundle could not be read.
 */
package app.core

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppMetadata @Inject constructor(context: Application) {
    var metaData: Bundle? = null
    init {
        try {
            val info: ApplicationInfo =
                context.packageManager
                    .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            metaData = info.metaData
        } catch (_: Exception) {
        }
    }

    /**
     * Yields 0 both when the bundle is null and when the key is absent.
     */
    fun getMetaDataInt(name: String?) = metaData?.getInt(name) ?: 0

    fun isThumbnailEnabled() =
        metaData?.getBoolean("cloud.priravo.notification.thumbnail_enabled", true) ?: true
}
