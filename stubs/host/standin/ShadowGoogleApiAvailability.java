/*
 * Stand-in for Google Play services on the device (a Robolectric shadow): Robolectric has no Play
 * services app, so GoogleApiAvailability answers SUCCESS as on a phone that has it.
 */
package standin;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // This is SUCCESS on every device. The real GoogleApiAvailability checks the installed
        // Play services.
        return ConnectionResult.SUCCESS;
    }
}
