package com.fenrilor.athana.logging.firebase

import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.logger.LoggingService
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CrashlyticsLoggingTest {

    @Test
    fun logLinesAndIdsReachCrashlyticsSession() {
        val app = RuntimeEnvironment.getApplication()
        AppUtils.init(app)
        FirebaseApp.initializeApp(app, FirebaseOptions.Builder()
            .setApplicationId("1:1234567890:android:0123456789abcdef")
            .setApiKey("AIzaSyA00000000000000000000000000000000")
            .setProjectId("athana-test")
            .build())
        ServiceInitialConfig.initialize(false, javaClass.classLoader)
        LoggingService.initialize()
        val log = LoggingService.getInstance()
        log.setUserId("user-7")
        log.setCustomUserId("custom-8")
        log.d("Tag", "a debug line")
        log.v("Tag", "a verbose line")
        log.i("Tag", "an info line")
        log.w("Tag", "a warning", RuntimeException("w"))
        log.e("Tag", "an error")

        // Crashlytics writes the open session's files on its own threads
        val expected = listOf(
            "userlog" to "DEBUG - [Tag] a debug line", "userlog" to "VERBOSE - [Tag] a verbose line",
            "userlog" to "INFO - [Tag] an info line", "userlog" to "WARN - [Tag] a warning",
            "userlog" to "ERROR - [Tag] an error",
            "user-data" to "\"userId\":\"user-7\"", "keys" to "\"custom_user_id\":\"custom-8\"",
        )
        fun written(name: String, text: String) = File(app.filesDir, ".crashlytics.v3").walkTopDown()
            .any { it.name == name && String(it.readBytes(), Charsets.ISO_8859_1).contains(text) }
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline && !expected.all { (name, text) -> written(name, text) }) {
            Thread.sleep(200)
        }
        expected.forEach { (name, text) -> assertTrue("$name: $text", written(name, text)) }
    }
}
