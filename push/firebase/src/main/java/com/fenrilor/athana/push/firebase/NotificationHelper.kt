/*
 * Wraps NotificationManagerCompat for the push module: the POST_NOTIFICATIONS permission flow,
 * channel management, and building and posting notifications. Most operations resolve the manager
 * from AppUtils.appContext() and give up quietly, returning false, null or nothing, when there is
 * no context. The permission is asked for through a launcher registered in prePermissionRequest,
 * or through ActivityCompat with request code 3871 when none is registered; both result paths
 * create the default channel once granted. createNotification builds a Notification, and notify
 * posts it and records its id under its tag, which getNotificationIdByTag returns later so a new
 * message with that tag replaces the old one. That map lives only in memory.
 */
package com.fenrilor.athana.push.firebase

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.text.Html
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.net.toUri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.core.service.errorRecord.ErrorRecorderService
import com.fenrilor.athana.core.service.logger.LoggingService

object NotificationHelper {

    /**
     * Shared by all activities; set by prePermissionRequest, cleared on its activity's ON_DESTROY
     * when that activity is a LifecycleOwner, and used by requestPostNotificationPermission.
     */
    private var permissionLauncher: ActivityResultLauncher<String>? = null
    /**
     * Last id posted under each non-empty tag. It is a plain HashMap with no locking of its own;
     * the FCM service calls into it while holding its own lock.
     */
    private val notificationIdsByTag = HashMap<String, Int>()

    @JvmStatic
    fun prePermissionRequest(activity: Activity) {
        // Only ActivityResultCaller activities can register, and registration has to happen before
        // the activity is started. The first launcher registered is kept for later requests, until
        // its activity is destroyed and its registry drops it; then the next activity registers one.
        if (activity is ActivityResultCaller) {
            if (permissionLauncher != null) {
                // prevent duplicate registration
                return
            }

            // The result goes to onPostNotificationPermissionResult, the launcher counterpart of
            // onRequestPermissionsResult.
            permissionLauncher =
                activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                    onPostNotificationPermissionResult(it)
                }
            (activity as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) permissionLauncher = null
            })
        }
    }

    @JvmStatic
    fun checkPostNotificationPermission(): Boolean {
        // Below API 33 the permission does not exist and posting is allowed, so this reports true
        // even without a context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true
        }

        // Without a context the answer is false, which makes notify post nothing.
        val context = AppUtils.appContext() ?: return false
        return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun requestPostNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return
        }
        val context = AppUtils.appContext() ?: return

        if (context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            // Permission already granted
            return
        }

        // The last entry of AppUtils.getTasks() is used to host the request. Returns without
        // asking if there is none.
        val activity = AppUtils.getTasks().lastOrNull() ?: return
        if (permissionLauncher == null) {
            // No launcher registered: fall back to `ActivityCompat.requestPermissions`,
            // the result arrives in `onRequestPermissionsResult`.
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 3871)
            return
        }

        // On the launcher path the answer arrives in onPostNotificationPermissionResult, and the
        // launcher's own activity hosts the request, not the task entry found above.
        permissionLauncher?.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    @JvmStatic
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // 3871 is the request code of the fallback in requestPostNotificationPermission; results
        // for any other request are ignored.
        if (requestCode != 3871) {
            return
        }

        // The permission may be missing from the result, and grantResults is empty when the
        // request was interrupted, so the index is bounds-checked before use.
        val index = permissions.indexOf(Manifest.permission.POST_NOTIFICATIONS)
        if (
            index != -1
            && grantResults.isNotEmpty()
            && index <= grantResults.size - 1
            && grantResults[index] == PackageManager.PERMISSION_GRANTED
        ) {

            // Permission already granted with the request code which make from `ActivityCompat.requestPermissions`,
            // Create default notification channel if not exist.

            val context = AppUtils.appContext() ?: return
            // Same default-channel setup as onPostNotificationPermissionResult, so a grant by
            // either path leaves the default channel in place.
            val channelId = getDefaultChannelId(context, AppUtils.appPackageName())
            if (!channelExists(channelId)) {
                createChannel(channelId, "System Notification", "System Notification Default Channel", true, NotificationManagerCompat.IMPORTANCE_DEFAULT)
            }
        }
    }

    @JvmStatic
    fun notificationEnabled(): Boolean {
        val manager = getNotificationManager() ?: return false
        // App-wide switch only; a channel the user turned off still counts as enabled here, unlike
        // in channelEnabled.
        return manager.areNotificationsEnabled()
    }

    @JvmStatic
    fun channelExists(channelId: String): Boolean {
        val manager = getNotificationManager() ?: return false
        // NotificationManagerCompat reports no channels below API 26, so this is false there, and
        // callers go on to createChannel, which does nothing on those versions.
        return manager.getNotificationChannel(channelId) != null
    }

    @JvmStatic
    fun channelEnabled(channelId: String): Boolean {
        val manager = getNotificationManager() ?: return false
        // Channels do not exist below API 26, so any id counts as enabled there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true
        }

        val channel = manager.getNotificationChannel(channelId) ?: return false
        // IMPORTANCE_NONE is the level of a channel the user has turned off; a missing channel
        // also counts as disabled.
        return channel.importance != NotificationManagerCompat.IMPORTANCE_NONE
    }

    @JvmStatic
    fun createChannel(channelId: String, name: String?, description: String?, showBadge: Boolean?, importance: Int?): Boolean {
        // Returns false only when there is no context; below API 26 there is nothing to create and
        // it reports true.
        val manager = getNotificationManager() ?: return false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true
        }
        // Null arguments fall back: importance to IMPORTANCE_DEFAULT, name to the channel id, and
        // description and badge to the builder's defaults.
        val builder = NotificationChannelCompat.Builder(channelId, importance ?: NotificationManagerCompat.IMPORTANCE_DEFAULT)
        builder.setName(name ?: channelId)
        if (description != null) {
            builder.setDescription(description)
        }
        if (showBadge != null) {
            builder.setShowBadge(showBadge)
        }
        val channel = builder.build()
        manager.createNotificationChannelsCompat(listOf(channel))

        return true
    }

    @JvmStatic
    fun deleteChannel(channelId: String) {
        val manager = getNotificationManager() ?: return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        manager.deleteNotificationChannel(channelId)
    }

    @JvmStatic
    fun createNotification(
        channelId: String?,
        groupKey: String?,
        title: String?,
        body: String?,
        icon: String?,
        image: Bitmap?,
        sound: String?,
        color: String?,
        action: PendingIntent?,
        ticker: String?,
        priority: Int?,
        visibility: Int?,
        count: Int?,
        eventTime: Long?,
        sticky: Boolean = true,
        vibrateTimings: LongArray? = null,
    ): Notification? {
        // Returns null without a context or manager, and when title, body and image are all null,
        // so a payload with nothing to show posts nothing.
        val context = AppUtils.appContext() ?: return null
        getNotificationManager() ?: return null

        if (title == null && body == null && image == null) {
            return null
        }

        val packageName = AppUtils.appPackageName()
        val resources = context.resources

        // Small-icon fallback chain: the manifest meta-data default_notification_icon, then the
        // app's own icon, then a framework drawable. getInt gives 0 for a missing key, which moves
        // on to the app icon.
        val firebaseIcon = try {
            context.packageManager
                .getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                .metaData?.getInt("com.google.firebase.messaging.default_notification_icon") ?: 0
        } catch (e: PackageManager.NameNotFoundException) {
            ErrorRecorderService.getInstance().recordError(e)
            0
        }

        val defaultIcon = if (firebaseIcon > 0) {
            firebaseIcon
        } else {
            try {
                context.packageManager
                    .getApplicationInfo(packageName, 0)
                    .icon
            } catch (e: PackageManager.NameNotFoundException) {
                ErrorRecorderService.getInstance().recordError(e)
                // Framework drawable used when the app icon can't be resolved.
                android.R.drawable.ic_popup_reminder
            }
        }

        val defaultChannelId = getDefaultChannelId(context, packageName)

        val id = channelId ?: defaultChannelId

        // Only the default channel is created on demand; a custom channelId from the payload is
        // used as given.
        if (!channelExists(id) && id == defaultChannelId) {
            AppUtils.appContext()?.let { packageContext ->
                val appDefaultChannelId = getDefaultChannelId(packageContext, AppUtils.appPackageName())
                if (!channelExists(appDefaultChannelId)) {
                    createChannel(appDefaultChannelId, "System Notification", "System Notification Default Channel", true, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                }
            }
        }

        val notification = NotificationCompat.Builder(context, id)

        if (!groupKey.isNullOrEmpty()) {
            notification.setGroup(groupKey)
        }

        // Title and body are parsed as HTML, so markup such as <b> is rendered and entities such
        // as &amp; are decoded; empty strings leave the field unset.
        if (!title.isNullOrEmpty()) {
            val text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(title)
            }
            notification.setContentTitle(text)
        }

        if (!body.isNullOrEmpty()) {
            val text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(body)
            }
            notification.setContentText(text)
        }

        // The icon string names a drawable in the app package; for example, "ic_stat_news"
        // resolves to R.drawable.ic_stat_news, and an unknown name gives 0, so the default icon is
        // used.
        val iconId = if (icon.isNullOrEmpty()) {
            0
        } else {
            resources.getIdentifier(icon, "drawable", packageName)
        }

        if (iconId != 0) {
            notification.setSmallIcon(iconId)
        } else {
            notification.setSmallIcon(defaultIcon)
        }

        if (image != null) {
            notification.setStyle(NotificationCompat.BigPictureStyle().bigPicture(image))
        }

        if (!sound.isNullOrEmpty()) {
            // The sound string is taken as a URI as it stands.
            val soundUri = sound.toUri()
            notification.setSound(soundUri)
        }

        if (!color.isNullOrEmpty()) {
            // Color.parseColor takes forms such as "#RRGGBB", "#AARRGGBB" or a named color; a
            // value it cannot parse is recorded, and the notification keeps the default color.
            try {
                val parsedColor = Color.parseColor(color)
                notification.setColor(parsedColor)
            } catch (e: IllegalArgumentException) {
                ErrorRecorderService.getInstance().recordError(e)
            }
        }

        if (action != null) {
            notification.setContentIntent(action)
        }

        if (!ticker.isNullOrEmpty()) {
            notification.setTicker(ticker)
        }

        if (priority != null) {
            notification.setPriority(priority)
        }

        // With the default sticky = true, auto-cancel is off and the notification stays after it
        // is tapped.
        notification.setAutoCancel(!sticky)

        if (visibility != null) {
            notification.setVisibility(visibility)
        }

        // Zero or negative counts are skipped and leave the number unset.
        if (count != null && count > 0) {
            notification.setNumber(count)
        }

        // An empty pattern is treated like no pattern.
        if (vibrateTimings != null && vibrateTimings.isNotEmpty()) {
            notification.setVibrate(vibrateTimings)
        }

        if (eventTime != null) {
            notification.setWhen(eventTime)
        }

        return notification.build()
    }

    @JvmStatic
    fun getNotificationIdByTag(tag: String): Int? {
        AppUtils.appContext() ?: return null
        getNotificationManager() ?: return null
        return notificationIdsByTag[tag]
    }

    @JvmStatic
    @SuppressLint("MissingPermission")
    fun notify(notificationId: Int, notification: Notification, tag: String?) {
        AppUtils.appContext()?.let {
            // Without the permission the call does nothing, and the tag is not recorded.
            if (checkPostNotificationPermission()) {
                val manager = getNotificationManager() ?: return
                // The system keys a notification by tag and id together, so posting the same pair
                // again replaces it.
                manager.notify(tag, notificationId, notification)
                // Recorded only after the manager has been handed the notification.
                if (!tag.isNullOrEmpty()) {
                    notificationIdsByTag[tag] = notificationId
                }
            }
        }
    }

    @JvmStatic
    fun cancel(notificationId: Int) {
        val manager = getNotificationManager() ?: return
        // This form cancels the notification posted under this id with a null tag; one posted with
        // a tag is not matched.
        manager.cancel(notificationId)
    }

    /**
     * Callback for the launcher path; on a grant it creates the default channel unless it exists
     * already.
     */
    private fun onPostNotificationPermissionResult(granted: Boolean) {
        if (!granted) {
            LoggingService.getInstance().i(LogTag.push, "permission.POST_NOTIFICATIONS is denied")
            return
        }

        LoggingService.getInstance().i(LogTag.push, "permission.POST_NOTIFICATIONS is granted")
        val context = AppUtils.appContext() ?: return
        val channelId = getDefaultChannelId(context, AppUtils.appPackageName())
        if (channelExists(channelId)) {
            return
        }

        createChannel(channelId, "System Notification", "System Notification Default Channel", true, NotificationManagerCompat.IMPORTANCE_DEFAULT)
    }

    private fun getNotificationManager(): NotificationManagerCompat? {
        // Null only when there is no app context.
        val context = AppUtils.appContext() ?: return null
        return NotificationManagerCompat.from(context)
    }

    /**
     * Gets default channel ID from application meta data,
     * or using default value instead.
     */
    private fun getDefaultChannelId(context: Context, packageName: String): String {
        return try {
            val metaData =
                context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
            // An empty meta-data value also falls back, so the result is never empty; without the
            // entry the id is "channel_default".
            return metaData?.getString("com.google.firebase.messaging.default_notification_channel_id")
                .let { value ->
                    if (value.isNullOrEmpty()) "channel_default" else value
                }
        } catch (e: PackageManager.NameNotFoundException) {
            ErrorRecorderService.getInstance().recordError(e)
            "channel_default"
        }
    }
}
