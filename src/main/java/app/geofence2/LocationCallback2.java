package app.geofence2;

import android.location.Location;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Location callback with a continuation parameter, so it can be called from coroutines.
 */
public interface LocationCallback2 {
    Object onLocationChanged(Location location, int state, Continuation<? super Unit> continuation);
}
