package app.database

/**
 * A recorded position; type defaults to 1 and entered stays null unless set.
 */
data class LocationEntry(
        val latitude: Double,
        val longitude: Double,
        val accuracy: Double,
        val time: Long,
        val type: Int = 1,
        val entered: Boolean? = null
)
