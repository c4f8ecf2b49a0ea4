/*
 * Turns a Firebase data message into a shown notification and a reported event. onCreate fills
 * locationDependencies from a hand-built SdkComponentImpl, which onHandleWork needs before it
 * runs. onHandleWork reads the RemoteMessage extra, skips messages it cannot use, builds an Action
 * from the data fields, posts its notification, then fetches a location and reports an Event
 * through PCShared.
 */
package cloud.priravo.sdk.firebase.jobs

import android.app.Application
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import base.BaseJobIntentService
import cloud.priravo.sdkv3.PCShared
import cloud.priravo.sdkv3.model.Action
import cloud.priravo.sdkv3.model.ActionType
import cloud.priravo.sdkv3.model.Content
import cloud.priravo.sdkv3.model.Event
import cloud.priravo.sdkv3.model.PCLocation
import cloud.priravo.sdkv3.model.TransitionType
import com.google.firebase.messaging.RemoteMessage
import dagger.internal.Preconditions
import app.di.SdkComponentImpl
import app.di2.LocationDependencies
import app.core.toPCLocation
import app.util.IndexHelper
import java.util.Date
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject

class HandleFcmJob : BaseJobIntentService() {

    @Inject
    lateinit var locationDependencies: LocationDependencies

    /**
     * Builds the component by hand and takes its LocationDependencies as this job's dependencies.
     */
    override fun onCreate() {
        super.onCreate()

        // Either check throws if application is null, so the job fails at creation instead of at
        // first use.
        val app = Preconditions.checkNotNull(application)
        Preconditions.checkBuilderRequirement(app, Application::class.java)
        SdkComponentImpl(app)
            .locationDependenciesProvider.get()
            .let { locationDependencies = it }
    }

    override fun onHandleWork(intent: Intent) = runBlocking {
        val remoteMessage = intent.getParcelableExtra<RemoteMessage>("REMOTE_MESSAGE")
        // A missing extra ends the work with nothing shown or reported.
        remoteMessage ?: return@runBlocking

        // Only data messages carrying an event id and an action type are handled
        val data = remoteMessage.data
        if (remoteMessage.notification != null || data.isEmpty())
            return@runBlocking

        if (!data.containsKey("eid") || !data.containsKey("action_type"))
            return@runBlocking

        val actionTypeInt = when {
            // The value must be a decimal integer; otherwise toInt throws NumberFormatException
            // and the work fails.
            data["action_type"] != null -> data["action_type"]!!.toInt()
            else -> ActionType.IN_APP.type
        }
        val actionType = ActionType.fromInt(actionTypeInt)

        // "eid" must parse as a UUID or fromString throws; expiration is ttl seconds times 1000
        // plus sentTime milliseconds, e.g. ttl 60 and sentTime 5000 give Date(65000), kept as its
        // toString text.
        val action = Action(
            actionType,
            0,
            null,
            uuid = UUID.fromString(data["eid"]).toString(),
            transitionType = TransitionType.ENTER,
            expiration = Date((1000L * remoteMessage.ttl) + remoteMessage.sentTime).toString(),
            content = Content(
                subject = data["subject"].orEmpty(),
                body = data["body"].orEmpty(),
                uri = data["url"],
                payload = buildJsonObject {
                    // A missing "payload" becomes an empty object; text that is not a JSON object
                    // throws when read back.
                    put(
                        "payload",
                        Json.parseToJsonElement(data["payload"] ?: "{}")
                    )
                }["payload"]?.jsonObject
            )
        )

        val notificationCreator = locationDependencies.notificationCreator
        // The id is the uuid's hash, so a second message with the same "eid" replaces the earlier
        // notification.
        NotificationManagerCompat.from(application)
            .notify(action.uuid.hashCode(), notificationCreator.buildNotification(action))

        val locationResult = locationDependencies.locationSource.fetch()
        // A failed fetch leaves the event without a location.
        val location = when {
            locationResult.isFailure -> null
            else -> locationResult.getOrNull()
        }
        val event = Event(
            action = action,
            transitionType = TransitionType.ENTER,
            timestamp = System.currentTimeMillis(),
            location = location?.let { PCLocation.toPCLocation(it) },
            triggerType = data["trigger_id"],
            lifecycleState = IndexHelper.decrement(locationDependencies.lifecycleStateProvider.getForegroundState()),
            locationState = IndexHelper.decrement(locationDependencies.locationPermissionLevel.getLocationLevel())
        )
        PCShared.reportEvent(event)
    }
}
