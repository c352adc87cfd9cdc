package com.fenrilor.athana.common

import android.content.Context
import android.content.SharedPreferences
import com.fenrilor.athana.core.utils.IdUtils

/**
 * The SDK's stored values, kept in the app's SharedPreferences. Ids default to 0 while none is stored.
 */
object SPUtils {

    private const val NAME = "athana_sdk"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_CUSTOM_USER_ID = "custom_user_id"

    private fun prefs(): SharedPreferences? =
        AppUtils.appContext()?.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /** Made once, as a UUID, and kept. */
    @JvmStatic
    @Synchronized
    fun getDeviceId(): String {
        prefs()?.getString(KEY_DEVICE_ID, null)?.let { return it }
        return IdUtils.createUUID().also { setDeviceId(it) }
    }

    @JvmStatic
    fun setDeviceId(deviceId: String) {
        prefs()?.edit()?.putString(KEY_DEVICE_ID, deviceId)?.apply()
    }

    /** The platform user id. */
    @JvmStatic
    fun getUserId(): Long = prefs()?.getLong(KEY_USER_ID, 0L) ?: 0L

    @JvmStatic
    fun setUserId(userId: Long) {
        prefs()?.edit()?.putLong(KEY_USER_ID, userId)?.apply()
    }

    @JvmStatic
    fun getCustomUserId(): Long = prefs()?.getLong(KEY_CUSTOM_USER_ID, 0L) ?: 0L

    @JvmStatic
    fun setCustomUserId(customUserId: Long) {
        prefs()?.edit()?.putLong(KEY_CUSTOM_USER_ID, customUserId)?.apply()
    }

    /** True while no platform user id is stored. */
    @JvmStatic
    fun tokenExpired(): Boolean = getUserId() == 0L
}
