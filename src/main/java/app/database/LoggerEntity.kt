package app.database

/**
 * A logged event; latitude and longitude may be null, and entered is mutable.
 */
data class LoggerEntity(
    val location: String,
    val timestamp: Long,
    val latitude: Double?,
    val longitude: Double?,
    var entered: Boolean? = null
)
