package com.fenrilor.athana.event.platform

import org.robolectric.RuntimeEnvironment
import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.common.SPUtils
import com.fenrilor.athana.core.data.remote.api.PlatformApiImpl
import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.event.EventService
import com.fenrilor.athana.core.utils.SdkEventUtils
import com.fenrilor.athana.stubs.platform.PlatformServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventUploadTest {

    private var server: PlatformServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    private fun waitFor(seconds: Int, condition: () -> Boolean): Boolean {
        repeat(seconds * 10) {
            if (condition()) return true
            Thread.sleep(100)
        }
        return condition()
    }

    @Test
    fun eventsAreStoredThenUploadedOnceAUserIdIsSetAndKeptWhileTheServerIsDown() {
        val app = RuntimeEnvironment.getApplication()
        AppUtils.init(app)
        val first = PlatformServer(0).start().also { server = it }
        val port = first.port
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
            .putString(PlatformApiImpl.BASE_URL_KEY, "http://127.0.0.1:$port")
        ServiceInitialConfig.initialize(false, javaClass.classLoader)
        val repository = EventRepositoryImpl(app)

        EventService.initialize(7)
        val events = EventService.getInstance()
        events.logEvent(SdkEventUtils.buildEvent("level_up", "game", mapOf("level" to 2), null))
        events.logEvent(SdkEventUtils.buildEvent("firebase_only", "game", null, listOf("firebase")))
        events.logEvent(SdkEventUtils.buildEvent("for_platform", "game", null, listOf("platform")))
        events.setCustomUserId(99)
        assertEquals(2, repository.queryEventUploadBatch().size)
        assertEquals(99L, SPUtils.getCustomUserId())

        // nothing is sent while no user id is stored
        Thread.sleep(1500)
        assertTrue(first.events.isEmpty())

        // with the back end down the pass fails and the rows stay
        first.stop()
        events.setUserId(42)
        Thread.sleep(2000)
        assertEquals(1, repository.querySessionUploadBatch().size)
        assertEquals(2, repository.queryEventUploadBatch().size)

        // the next pass, ten seconds on, reaches the back end
        val up = PlatformServer(port).start().also { server = it }
        assertTrue(waitFor(15) { repository.queryEventUploadBatch().isEmpty() })
        assertTrue(repository.querySessionUploadBatch().isEmpty())
        assertEquals(3, up.events.size)
        val session = up.events[0]
        assertTrue(session.get("session_info").asString.contains("\"os_version\""))
        assertEquals(42L, session.get("p_user_id").asLong)
        assertEquals(99L, session.get("user_id").asLong)
        assertEquals(7L, session.get("source_app_id").asLong)
        val keys = up.events.drop(1).map { it.get("event_sub_type").asString }
        assertEquals(listOf("level_up", "for_platform"), keys)
        assertEquals(session.get("session_id"), up.events[1].get("session_id"))
        assertEquals("{\"level\":2}", up.events[1].get("event_params").asString)
        assertTrue(up.events[1].get("event_env").asString.contains("sys_language"))

        // the next start deletes the uploaded rows and stores its own session
        PlatformEventService().init(7)
        assertEquals(1, repository.readableDatabase.rawQuery("SELECT _id FROM session", null).use { it.count })
        assertEquals(0, repository.readableDatabase.rawQuery("SELECT _id FROM event", null).use { it.count })
    }
}
