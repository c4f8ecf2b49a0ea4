package app.geofence2;

/**
 * Source of a result whose type is left open as Object.
 */
public interface ResultSource {
    Object fetch();
}
