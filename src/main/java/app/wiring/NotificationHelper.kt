package app.wiring

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_IMMUTABLE
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.core.AppMetadata
import cloud.priravo.sdk.R
import cloud.priravo.sdkv3.model.Action
import cloud.priravo.sdkv3.model.ActionType
import java.net.URL
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads icon and colour settings from app metadata once at construction and builds notifications
 * from actions.
 */
@Singleton
class NotificationHelper @Inject constructor(
    private val application: Application,
    private val metaData: AppMetadata
) {
    @get:DrawableRes
    private var smallIconRes: Int = 0
    @get:ColorInt
    private var color: Int = 0

    private var largeIcon: Bitmap? = null

    private var showLargeIcon = false

    init {
        loadConfig()
    }

    /**
     * Constructs a notification using the content from [action]. `IN_APP` actions open the
     * app's launch intent, any other actionType opens the content uri.
     *
     * @param [action] The [Action] to construct the notification with.
     * @return A [Notification] using the content provided.
     */
    fun buildNotification(action: Action): Notification {
        // IN_APP always opens the launch intent; other types fall back to it when the uri is null
        // or empty.
        val pendingIntent = if (action.actionType == ActionType.IN_APP) {
            createPendingIntent(action.content.uri, action.instanceUuid)
        } else {
            val uri = action.content.uri
            val instanceUuid = action.instanceUuid
            val uriIntent = Intent(Intent.ACTION_VIEW).apply {
                putExtra("INSTANCE_UUID", instanceUuid)
                uri?.let { data = Uri.parse(it) }
            }

            // FLAG_IMMUTABLE exists only from Android M onward, so older versions use
            // FLAG_UPDATE_CURRENT alone.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                FLAG_IMMUTABLE or FLAG_UPDATE_CURRENT
            else
                FLAG_UPDATE_CURRENT

            if (uri.isNullOrEmpty()) createPendingIntent(uri, instanceUuid) else {
                // The request code comes from the instance UUID hash, so two actions with the same
                // UUID share one PendingIntent and FLAG_UPDATE_CURRENT replaces the extras of the
                // first.
                PendingIntent.getActivity(
                    application, instanceUuid.hashCode(),
                    uriIntent, flags
                )
            }
        }


        // This channel id must match the one created in NotificationChannelCreator, or the
        // notification will not show on Android O and later.
        val builder = NotificationCompat.Builder(
            application,
            "proxi_cloud_geolocation_push_notifications"
        )
            .setContentIntent(pendingIntent)
            .setContentTitle(action.content.subject)
            .setContentText(action.content.body)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setSmallIcon(smallIconRes)
            .setColor(color)
            .setAutoCancel(true)


        // The image is downloaded on the calling thread, so buildNotification blocks until the
        // download finishes or fails.
        val imageUri = action.content.imageUri
        val bitmap = if (!imageUri.isNullOrEmpty())
            assembleBitmap(imageUri)
        else null

        buildNotificationContent(builder, action.content.subject, action.content.body, bitmap)

        return builder.build()
    }

    /**
     * Constructs a [PendingIntent] using a context provided to this class instance
     * and an intent constructed with instance data and optional uri parameters.
     *
     * @param [uri] The optional uri to put into the intent
     * @param [instanceUuid] The instance uuid to put in the intent
     * @return [PendingIntent] Configured with parameters
     */
    private fun createPendingIntent(uri: String?, instanceUuid: String): PendingIntent {
        val packageName = application.packageName
        // getLaunchIntentForPackage returns null when the app has no launcher activity; the null
        // is then passed to PendingIntent.getActivity.
        val launchIntent = application.packageManager.getLaunchIntentForPackage(packageName)

        launchIntent?.apply {
            uri?.let { data = Uri.parse(it) }
            putExtra("INSTANCE_UUID", instanceUuid)
        }
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            FLAG_IMMUTABLE or FLAG_UPDATE_CURRENT
        else
            FLAG_UPDATE_CURRENT

        return PendingIntent.getActivity(application, instanceUuid.hashCode(), launchIntent, flags)
    }


    /**
     * Assigns the notification smallIcon, largeIcon, color and thumbnail settings
     * from the app metadata. A resource id of 0 means the value is not set.
     */
    private fun loadConfig() {
        // A metadata value of 0 means unset; the small icon then falls back to the bundled default
        // because a notification needs one.
        smallIconRes = metaData
            .getMetaDataInt("cloud.priravo.notification.small_icon").takeIf { it != 0 } ?: R.drawable.proxi_cloud_default_notification_icon

        largeIcon = metaData.getMetaDataInt("cloud.priravo.notification.large_icon").takeIf { it != 0 }?.let {
            BitmapFactory.decodeResource(application.resources, it)
        }

        // With no colour configured the colour stays 0, which means no accent colour.
        color = metaData.getMetaDataInt("cloud.priravo.notification.color").takeIf { it != 0 }?.let {
            ContextCompat.getColor(application, it)
        } ?: 0

        showLargeIcon = metaData.isThumbnailEnabled()
    }

    /**
     * Given a [NotificationCompat.Builder] this function will set the notification style.
     * If [bitmap] is non-null it is used as bigPicture in a bigPictureStyle together with the
     * configured large icon, and as a thumbnail large icon if thumbnails are enabled.
     * Otherwise a bigTextStyle with the provided [subject] and [body] is used.
     *
     * @param [builder] The [NotificationCompat.Builder] to augment with content
     * @param [subject] The subject of the notification
     * @param [body] The body of the notification
     * @param [bitmap] The optional bitmap used as icon in notification body
     */
    private fun buildNotificationContent(
            builder: NotificationCompat.Builder,
            subject: String,
            body: String,
            bitmap: Bitmap?
    ) {
        if (bitmap != null) {
            // The thumbnail is cropped to the large-icon dimensions, so the downloaded image shows
            // as the collapsed icon only when thumbnails are enabled.
            if (showLargeIcon) builder.setLargeIcon(
                ThumbnailUtils.extractThumbnail(
                    bitmap,
                    application.resources.getDimension(R.dimen.notification_large_icon_width).toInt(),
                    application.resources.getDimension(R.dimen.notification_large_icon_height).toInt()
                )
            )

            builder.setStyle(NotificationCompat.BigPictureStyle()
                .setBigContentTitle(subject)
                .setSummaryText(body)
                .bigLargeIcon(largeIcon)
                .bigPicture(bitmap)
            )
        } else {
            builder.setStyle(NotificationCompat.BigTextStyle()
                .setBigContentTitle(subject)
                .bigText(body)
            )
        }
    }

    /**
     * Creates a new [Bitmap] by downloading the [imageUrl] string through a URL connection.
     * Returns null if an exception is thrown during download.
     *
     * @param [imageUrl] The string used to assemble the bitmap
     * @return Resulting [Bitmap] (or null if exception thrown while downloading image from url)
     */
    private fun assembleBitmap(imageUrl: String): Bitmap? {
        return try {
            val url = URL(imageUrl)
            val connection = url.openConnection()
            // decodeStream returns null for data that is not a decodable image, which gives the
            // same text-style fallback as a failed download.
            connection.inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Convenience class to create notification Channel.
     */
    class NotificationChannelCreator {
        fun createChannel(context: Context) {
            // Notification channels exist only from Android O; on older versions this does
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(
                    "proxi_cloud_geolocation_push_notifications",
                    "Geolocation Push Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationChannel.description = "Push notifications based on user location"

                val notificationManager = context.getSystemService(NotificationManager::class.java)
                notificationManager?.createNotificationChannel(notificationChannel)
            }
        }
    }

    companion object {
        val channelCreator = NotificationChannelCreator()
    }
}
