/*
 * Stand-in for the platform's own core library (cloud.priravo.sdkv3), which can't be had here: a
 * small working replacement with only the members the SDK calls. It talks to the platform's API at
 * the address in the system property cloud.priravo.sdkv3.api.
 */
package cloud.priravo.sdkv3

import android.location.Location
import android.util.Log
import cloud.priravo.sdkv3.api.UserAgent
import cloud.priravo.sdkv3.database.DriverFactory
import cloud.priravo.sdkv3.database.SettingsManager
import cloud.priravo.sdkv3.geofence.model.PCGeofence
import cloud.priravo.sdkv3.model.Action
import cloud.priravo.sdkv3.model.CustomEvent
import cloud.priravo.sdkv3.model.Event
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.JsonSerializer
import kotlinx.serialization.json.JsonObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections

object PCShared {
    const val API_PROPERTY = "cloud.priravo.sdkv3.api"

    // Payloads are kotlinx JSON objects; they go out as the JSON they hold.
    private val gson = GsonBuilder()
        .registerTypeAdapter(JsonObject::class.java, JsonSerializer<JsonObject> { src, _, _ -> JsonParser.parseString(src.toString()) })
        .create()

    private var settingsManager: SettingsManager? = null
    private var userAgent: UserAgent? = null

    var apiKey: String? = null
        private set

    @Volatile
    private var layout = Layout(emptyList(), emptyList())

    /** Events and custom events waiting for the next sync, oldest first. */
    val events: MutableList<Event> = Collections.synchronizedList(mutableListOf())
    val customEvents: MutableList<CustomEvent> = Collections.synchronizedList(mutableListOf())

    /** False once the API's settings say so; until settings are fetched the SDK is enabled. */
    val isEnabled: Boolean
        get() = settingsManager?.enabled ?: true

    fun init(driverFactory: DriverFactory, settingsManager: SettingsManager, userAgent: UserAgent) {
        this.settingsManager = settingsManager
        this.userAgent = userAgent
        layout = settingsManager.layout?.let { gson.fromJson(it, Layout::class.java) } ?: Layout(emptyList(), emptyList())
        events.clear()
        customEvents.clear()
    }

    fun setApiKey(apiKey: String) {
        this.apiKey = apiKey
    }

    /** Fetches the layout and keeps it; on failure the kept layout stays. */
    fun loadLayout(): Boolean = call("/layout") { json ->
        layout = gson.fromJson(json, Layout::class.java)
        settingsManager?.layout = json
    }

    /** Fetches the settings and keeps whether the SDK is enabled. */
    fun getSettings(): Boolean = call("/settings") { json ->
        JsonParser.parseString(json).asJsonObject.get("enabled")?.let { settingsManager?.enabled = it.asBoolean }
    }

    /** Sends the queued events; what the API accepted leaves the queue. */
    fun syncWithApi(): Boolean {
        val sentEvents = synchronized(events) { events.toList() }
        val sentCustomEvents = synchronized(customEvents) { customEvents.toList() }
        if (sentEvents.isEmpty() && sentCustomEvents.isEmpty()) return true
        val batch = gson.toJson(mapOf("events" to sentEvents, "customEvents" to sentCustomEvents))
        return call("/events", batch) {
            synchronized(events) { events.subList(0, sentEvents.size).clear() }
            synchronized(customEvents) { customEvents.subList(0, sentCustomEvents.size).clear() }
        }
    }

    fun getNearestGeofences(latitude: Double, longitude: Double, limit: Int): List<PCGeofence> {
        val distance = FloatArray(1)
        return layout.geofences.sortedBy {
            Location.distanceBetween(latitude, longitude, it.latitude, it.longitude, distance)
            distance[0]
        }.take(limit)
    }

    fun getActionsForTrigger(geofenceId: String, transitionType: Int): List<Action> =
        layout.actions.filter { action ->
            action.triggers.any { it.geofenceId == geofenceId && it.transitionType == transitionType }
        }.map { it.action }

    fun reportEvent(event: Event) {
        events.add(event)
    }

    fun sendCustomEvent(customEvent: CustomEvent) {
        customEvents.add(customEvent)
    }

    internal fun geofence(identifier: String): PCGeofence = layout.geofences.first { it.identifier == identifier }

    private fun call(path: String, body: String? = null, onSuccess: (String) -> Unit): Boolean = try {
        onSuccess(request(path, body))
        true
    } catch (e: Exception) {
        Log.e("PCShared", "API call $path failed", e)
        false
    }

    private fun request(path: String, body: String?): String {
        val base = System.getProperty(API_PROPERTY) ?: throw IOException("$API_PROPERTY is not set")
        val connection = URL(base + path).openConnection() as HttpURLConnection
        try {
            connection.setRequestProperty("X-Api-Key", apiKey.orEmpty())
            connection.setRequestProperty("User-Agent", userAgent.toString())
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode}")
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    private class Trigger(val geofenceId: String, val transitionType: Int)

    private class LayoutAction(val action: Action, val triggers: List<Trigger>)

    private class Layout(val geofences: List<PCGeofence>, val actions: List<LayoutAction>)
}
