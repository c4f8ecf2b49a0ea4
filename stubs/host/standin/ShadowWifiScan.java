/*
 * Stand-in for the device's Wi-Fi (a Robolectric shadow of WifiManager): a started scan with scan
 * results set announces them as fresh, with EXTRA_RESULTS_UPDATED, as a device does; Robolectric's
 * own announcement leaves that extra out.
 */
package standin;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowWifiScan extends ShadowWifiManager {
    @Implementation
    @Override
    protected boolean startScan() {
        // With no results set, nothing is broadcast. A device still announces, with
        // EXTRA_RESULTS_UPDATED false.
        if (getScanResults() != null && !getScanResults().isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true)));
        }
        return true;
    }
}
