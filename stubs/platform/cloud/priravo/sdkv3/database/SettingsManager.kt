/*
 * Stand-in for the platform core library's settings store (cloud.priravo.sdkv3): keeps the
 * settings and the layout fetched from the API in the SDK's preferences.
 */
package cloud.priravo.sdkv3.database

import android.content.SharedPreferences

class SettingsManager(private val preferences: SharedPreferences) {
    var enabled: Boolean
        get() = preferences.getBoolean(ENABLED, true)
        set(value) = preferences.edit().putBoolean(ENABLED, value).apply()

    var layout: String?
        get() = preferences.getString(LAYOUT, null)
        set(value) = preferences.edit().putString(LAYOUT, value).apply()

    private companion object {
        const val ENABLED = "cloud.priravo.sdkv3.enabled"
        const val LAYOUT = "cloud.priravo.sdkv3.layout"
    }
}
