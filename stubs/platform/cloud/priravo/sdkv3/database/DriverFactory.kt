/*
 * Stand-in for the platform core library's database driver factory (cloud.priravo.sdkv3); the
 * replacement keeps its queue in memory and needs no driver.
 */
package cloud.priravo.sdkv3.database

import android.content.Context

class DriverFactory(val context: Context)
