/*
 * Defines a one-method callback, onTick, that takes no arguments and returns nothing.
 */
package app.geofence2;

public interface Listener {
    void onTick();
}
