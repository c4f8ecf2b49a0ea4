/*
 * Pairs a location string and timestamp with optional coordinates; only entered can be reassigned.
 */
package app.database

data class LoggerEntity(
    @JvmField val location: String,
    @JvmField val timestamp: Long,
    @JvmField val latitude: Double?,
    @JvmField val longitude: Double?,
    @JvmField var entered: Boolean? = null
)
