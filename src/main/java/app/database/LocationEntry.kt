/*
 * Holds one location fix: coordinates, accuracy and time; type defaults to 1 and entered to null.
 */
package app.database

data class LocationEntry(
        @JvmField val latitude: Double,
        @JvmField val longitude: Double,
        @JvmField val accuracy: Double,
        @JvmField val time: Long,
        @JvmField val type: Int = 1,
        @JvmField val entered: Boolean? = null
)
