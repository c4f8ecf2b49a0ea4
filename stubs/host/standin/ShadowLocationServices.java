/*
 * Stand-in for Google Play services on the device (a Robolectric shadow of LocationServices): the
 * fused location and geofencing clients it hands out keep what they are asked and complete their
 * tasks at once; the current and last location are the platform LocationManager's last known
 * "fused" location. Playing the device, a test or the example delivers location results and
 * geofence transitions to what was registered.
 */
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(LocationServices.class)
public class ShadowLocationServices {
    /** A location request with the PendingIntent, or the callback and looper, it delivers to. */
    public record LocationUpdates(LocationRequest request, PendingIntent pendingIntent, LocationCallback callback, Looper looper) {
        /** Plays the device: a location result with this fix. */
        public void deliver(Context context, Location location) throws PendingIntent.CanceledException {
            LocationResult result = LocationResult.create(List.of(location));
            if (pendingIntent != null) {
                pendingIntent.send(context, 0, new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", result));
            } else {
                new Handler(looper).post(() -> callback.onLocationResult(result));
            }
        }
    }

    /** A geofencing request with the PendingIntent its transitions go to. */
    public record Geofences(GeofencingRequest request, PendingIntent pendingIntent) {
    }

    public static final List<LocationUpdates> locationUpdates = new CopyOnWriteArrayList<>();
    public static final List<Geofences> geofences = new CopyOnWriteArrayList<>();

    @Implementation
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return client(FusedLocationProviderClient.class, context);
    }

    @Implementation
    public static GeofencingClient getGeofencingClient(Context context) {
        return client(GeofencingClient.class, context);
    }

    /** Plays the device: a transition of the registered geofence with this id, at this location. */
    public static void deliverTransition(Context context, String requestId, int transition, Location location) throws PendingIntent.CanceledException {
        for (Geofences registered : geofences) {
            for (Geofence geofence : registered.request().getGeofences()) {
                if (geofence.getRequestId().equals(requestId)) {
                    Parcel parcel = Parcel.obtain();
                    ((Parcelable) geofence).writeToParcel(parcel, 0);
                    ArrayList<byte[]> list = new ArrayList<>(List.of(parcel.marshall()));
                    parcel.recycle();
                    registered.pendingIntent().send(context, 0, new Intent()
                            .putExtra("com.google.android.location.intent.extra.transition", transition)
                            .putExtra("com.google.android.location.intent.extra.geofence_list", list)
                            .putExtra("com.google.android.location.intent.extra.triggering_location", location));
                }
            }
        }
    }

    private static <T> T client(Class<T> type, Context context) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "requestLocationUpdates": {
                    LocationUpdates updates = args[1] instanceof PendingIntent
                            ? new LocationUpdates((LocationRequest) args[0], (PendingIntent) args[1], null, null)
                            : new LocationUpdates((LocationRequest) args[0], null, (LocationCallback) args[1], (Looper) args[2]);
                    // A request for the same receiver takes the place of the earlier one.
                    locationUpdates.removeIf(it -> Objects.equals(it.pendingIntent(), updates.pendingIntent()) && it.callback() == updates.callback());
                    locationUpdates.add(updates);
                    return Tasks.forResult(null);
                }
                // Both give the last known fused location. Play services would obtain a fresh fix
                // for getCurrentLocation.
                case "getCurrentLocation":
                case "getLastLocation":
                    return Tasks.forResult(context.getSystemService(LocationManager.class).getLastKnownLocation(LocationManager.FUSED_PROVIDER));
                case "addGeofences":
                    geofences.add(new Geofences((GeofencingRequest) args[0], (PendingIntent) args[1]));
                    return Tasks.forResult(null);
                case "removeGeofences":
                    // Only a PendingIntent matches. A list of request IDs, which Play services
                    // accepts, removes nothing here.
                    geofences.removeIf(it -> it.pendingIntent().equals(args[0]));
                    return Tasks.forResult(null);
                case "toString":
                    return type.getSimpleName() + " stand-in";
                default:
                    // Other calls, removeLocationUpdates included, throw here. The Play services
                    // clients support them.
                    throw new UnsupportedOperationException(method.getName());
            }
        }));
    }
}
