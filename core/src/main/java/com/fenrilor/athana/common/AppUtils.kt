package com.fenrilor.athana.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.telephony.TelephonyManager
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app hands its Application over once, at start-up, through [init]; from then on this hands out the
 * application context and tracks the app's activities, oldest first.
 */
object AppUtils {

    private var application: Application? = null
    private val activities = CopyOnWriteArrayList<Activity>()

    @JvmStatic
    fun init(app: Application) {
        if (application != null) return
        application = app
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    @JvmStatic
    fun appContext(): Context? = application

    @JvmStatic
    fun appPackageName(): String = application?.packageName ?: ""

    @JvmStatic
    fun appVersionName(): String {
        val app = application ?: return ""
        return try {
            app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /** The live activities, the one on top last. */
    @JvmStatic
    fun getTasks(): List<Activity> = activities.toList()

    /** The live activity that the manifest declares as the launcher (MAIN/LAUNCHER), if any. */
    @JvmStatic
    fun getLauncherActivity(): Activity? {
        val app = application ?: return null
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)?.component?.className
            ?: return null
        return activities.lastOrNull { it.javaClass.name == launcher && !it.isFinishing }
    }

    @JvmStatic
    fun carrier(): String? =
        (application?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName

    /** "wifi", "cellular", "ethernet" or "other" for the active network; null without one. */
    @JvmStatic
    fun networkType(): String? {
        val manager = application?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        return try {
            val caps = manager.getNetworkCapabilities(manager.activeNetwork) ?: return null
            when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                else -> "other"
            }
        } catch (e: SecurityException) {
            null
        }
    }

    /** The device's language, e.g. "en-US". */
    @JvmStatic
    fun sysLang(): String = Locale.getDefault().toLanguageTag()

    /** The language of the app's own resources, e.g. "en-US". */
    @JvmStatic
    fun appLang(): String? = application?.resources?.configuration?.locales?.get(0)?.toLanguageTag()
}
