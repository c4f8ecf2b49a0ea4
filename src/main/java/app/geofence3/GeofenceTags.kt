/*
 * Declares an internal class that holds no state and no methods.
 */
package app.geofence3

internal class GeofenceTags {
}
