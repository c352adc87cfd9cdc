package com.fenrilor.athana.example

import android.app.Application
import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.conversion.ConversionService
import com.fenrilor.athana.core.service.errorRecord.ErrorRecorderService
import com.fenrilor.athana.core.service.event.EventService
import com.fenrilor.athana.core.service.logger.LoggingService
import com.fenrilor.athana.core.utils.LogUtils
import com.fenrilor.athana.core.utils.SdkEventUtils
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

/**
 * Starts the SDK the way a game does: once, as the app starts.
 */
class ExampleApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppUtils.init(this)
        LogUtils.init(filesDir)
        // what google-services does in a Gradle build
        FirebaseApp.initializeApp(this, FirebaseOptions.Builder()
            .setApplicationId("1:1234567890:android:0123456789abcdef")
            .setApiKey("AIzaSyA00000000000000000000000000000000")
            .setProjectId("athana-example")
            .setGcmSenderId("1234567890")
            .build())

        ServiceInitialConfig.initialize(true, javaClass.classLoader)
        LoggingService.initialize()
        ErrorRecorderService.initialize()
        EventService.initialize(APP_ID)
        ConversionService.initialize(mapOf(
            "appsflyer" to mapOf("sdkKey" to "example-af-key", "manualStart" to true),
            "firebase" to emptyMap(),
            "meta" to emptyMap(),
        ))
        SdkEventUtils.sendSdkStartStatus()
        // AdService starts in the launcher activity (MainActivity): its providers lay their ad containers over it
        LoggingService.getInstance().i(TAG, "SDK started")
    }

    companion object {
        const val TAG = "ATHANA-EXAMPLE"
        const val APP_ID = 1001L
    }
}
