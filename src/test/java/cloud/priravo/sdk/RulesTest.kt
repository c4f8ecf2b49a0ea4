package cloud.priravo.sdk

import android.Manifest
import android.location.Location
import app.core.isUsableLocation
import app.core.toPCLocation
import app.di.SdkComponentImpl
import app.util.IndexHelper
import cloud.priravo.sdkv3.model.PCLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RulesTest : SdkTestBase() {
    @Test
    fun permissionLevels() {
        val level = SdkComponentImpl(app).locationPermissionLevelProvider.get()
        val levels = mutableListOf(level.getLocationLevel())
        grant(Manifest.permission.ACCESS_COARSE_LOCATION)
        levels += level.getLocationLevel()
        grant(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        levels += level.getLocationLevel()
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        levels += level.getLocationLevel()
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        levels += level.getLocationLevel()

        // Each grant adds to the earlier ones, and the deny takes back only background. Access and
        // level don't rise together: none 1, coarse 4, coarse and background 5, all three 3, fine
        // and coarse 2.
        assertEquals(listOf(1, 4, 5, 3, 2), levels)
    }

    @Test
    fun usableFixes() {
        assertTrue(isUsableLocation(location(52.52, 13.405)))
        // A latitude past 90 or a longitude past -180 is out of range. A mock fix is refused even
        // at valid coordinates.
        assertFalse(isUsableLocation(location(91.0, 13.405)))
        assertFalse(isUsableLocation(location(52.52, -181.0)))
        assertFalse(isUsableLocation(location(52.52, 13.405).apply { isMock = true }))
    }

    @Test
    fun conversionKeepsOptionalValuesOnlyWithTheirAccuracy() {
        val fix = location(52.52, 13.405).apply {
            altitude = 34.0
            speed = 1.5f
            speedAccuracyMetersPerSecond = 0.5f
        }

        // The fix has altitude without a vertical accuracy, so the altitude is dropped. Speed
        // comes with its accuracy and is kept. The 12 m accuracy is not set in this test.
        val converted = PCLocation.toPCLocation(fix)

        assertEquals(listOf(52.52, 13.405, 12f, fix.time), listOf(converted.latitude, converted.longitude, converted.accuracy, converted.timestamp))
        assertNull(converted.altitude)
        assertEquals(1.5, converted.speed!!, 1e-6)
        assertEquals(0.5, converted.speedAccuracyMetersPerSecond!!, 1e-6)
    }

    @Test
    fun enteredStoreChangesOnlyOnRealTransitions() {
        val store = SdkComponentImpl(app).enteredGeofenceStoreProvider.get()

        val changes = listOf(store.updateEntered("office", true), store.updateEntered("office", true),
            store.updateEntered("office", false), store.updateEntered("office", false))

        // Only a change of state gives true. Repeating the current state gives false.
        assertEquals(listOf(true, false, true, false), changes)
    }

    @Test
    fun decrementRejectsZero() {
        assertEquals(2, IndexHelper.decrement(3))
        // Zero gives a NullPointerException, not -1.
        assertThrows(NullPointerException::class.java) { IndexHelper.decrement(0) }
    }
}
