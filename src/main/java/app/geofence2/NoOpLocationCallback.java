/*
 * Implements LocationCallback2 with a method that ignores every update.
 */
package app.geofence2;

import android.location.Location;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implementierung, die nichts tut.
 */
public final class NoOpLocationCallback implements LocationCallback2 {
    /**
     * Returning Unit.INSTANCE rather than a suspension marker completes the call at once.
     */
    @Override
    public Object onLocationChanged(Location location, int state, Continuation<? super Unit> continuation) {
        // Ignoriert alle Parameter.
        return Unit.INSTANCE;
    }
}
