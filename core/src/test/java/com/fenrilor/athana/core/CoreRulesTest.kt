package com.fenrilor.athana.core

import com.fenrilor.athana.core.data.remote.ErrorCode
import com.fenrilor.athana.core.data.remote.dto.AppOpenData
import com.fenrilor.athana.core.data.remote.dto.AppStartedData
import com.fenrilor.athana.core.data.remote.dto.ResultObj
import com.fenrilor.athana.core.service.account.SignInType
import com.fenrilor.athana.core.service.account.toApiValue
import com.fenrilor.athana.core.service.ad.AdType
import com.fenrilor.athana.core.service.ad.ProxyAd
import com.fenrilor.athana.core.service.event.GamesEvent
import com.fenrilor.athana.core.utils.HexUtils
import com.fenrilor.athana.core.utils.JsonUtils
import com.fenrilor.athana.core.utils.SdkEventUtils
import com.google.gson.JsonSyntaxException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreRulesTest {

    private fun readMap(json: String): Map<String, Any?> = JsonUtils.gson.fromJson(json, JsonUtils.anyMapType)

    @Test
    fun buildEventMakesAGamesEventInSecondsWithTheTargets() {
        val before = System.currentTimeMillis() / 1000
        val event = SdkEventUtils.buildEvent("k", "sdk", mapOf("a" to 1), listOf("platform"))
        assertEquals("k", event.key)
        assertEquals("sdk", event.type)
        assertEquals(36, event.id.length)
        assertEquals("", event.sessionId)
        assertEquals(listOf("platform"), event.sendTargets)
        assertTrue(event.createTime in before..System.currentTimeMillis() / 1000)
    }

    @Test
    fun mapTypeAdapterReadsNumbersByTheirSizeAndNestsMapsAndLists() {
        val map = readMap("""{"i":7,"l":3000000000,"d":1.5,"s":"x","b":true,"n":null,"m":{"k":[1,{"z":2}]}}""")
        assertEquals(7, map["i"])
        assertEquals(3_000_000_000L, map["l"])
        assertEquals(1.5, map["d"])
        assertEquals("x", map["s"])
        assertEquals(true, map["b"])
        assertTrue(map.containsKey("n"))
        assertEquals(mapOf("k" to listOf(1, mapOf("z" to 2))), map["m"])
        assertEquals(listOf(100000.0, 2.5E-3), readMap("""{"e":1e5,"f":2.5E-3}""").let { listOf(it["e"], it["f"]) })
    }

    @Test
    fun mapTypeAdapterRoundTripsAGamesEventsParams() {
        val event = SdkEventUtils.buildEvent("k", "sdk", mapOf("n" to 3, "nested" to mapOf("a" to "b")), null)
        val back = JsonUtils.gson.fromJson(JsonUtils.toJson(event), GamesEvent::class.java)
        assertEquals(event.params, back.params)
        assertEquals(event, back)
    }

    @Test(expected = JsonSyntaxException::class)
    fun mapTypeAdapterRejectsADuplicateKey() {
        readMap("""{"a":1,"a":2}""")
    }

    @Test
    fun mapTypeAdapterKeepsTheLaterValueOfAKeyFirstSeenAsNull() {
        assertEquals(2, readMap("""{"a":null,"a":2}""")["a"])
    }

    @Test
    fun resultObjAndErrorCodes() {
        assertTrue(ResultObj<Unit>(code = 0).isSuccessful())
        assertFalse(ResultObj<Unit>().isSuccessful())
        assertEquals(ErrorCode.REQUEST_BODY_EMPTY, ResultObj<Unit>(code = 40_004).toErrorCode())
        assertEquals(ErrorCode.REQUEST_USER_TOKEN_ERROR, ErrorCode.valueOfCode(40_015))
        assertNull(ErrorCode.valueOfCode(12))
        val parsed: ResultObj<Unit?> = JsonUtils.gson.fromJson("""{"code":40001,"msg":"bad"}""", JsonUtils.unitResultType)
        assertEquals(ErrorCode.REQUEST_PARAM_ERROR, parsed.toErrorCode())
        assertEquals("bad", parsed.msg)
    }

    @Test
    fun dtoMapsUseTheWireKeys() {
        val started = AppStartedData(deviceId = "d", nickname = "nick", landingId = 9).toMap()
        assertEquals("nick", started["nick_name"])
        assertEquals(1, started["os"])
        assertEquals(0L, started["id"])
        assertEquals(9L, started["ch_id"])
        val open = AppOpenData(deviceId = "d", userId = 5).toMap()
        assertEquals(mapOf("uni_id" to "d", "os" to 1, "user_agent" to null, "id" to 5L, "reg_ip" to null,
            "ch_id" to null, "imei" to null), open)
    }

    @Test
    fun signInTypesHaveFixedApiValues() {
        assertEquals(listOf(0, 3, 1, 6, 7), SignInType.entries.map { it.toApiValue() })
    }

    @Test
    fun proxyAdTypeIsReadAsAnAdTypeOrdinal() {
        fun ad(type: Int) = ProxyAd(type, 0, "p", "s", "u", null, "USD", 0.0, null)
        assertEquals(AdType.Banner, ad(2).adType)
        assertEquals(AdType.AppOpen, ad(5).adType)
        assertEquals(AdType.Unknown, ad(6).adType)
        assertEquals(AdType.Unknown, ad(-1).adType)
    }

    @Test
    fun md5IsLowerCaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HexUtils.md5("abc".toByteArray()))
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HexUtils.md5(ByteArray(0)))
        // threads hashing at once each get their own content's hash
        val content = ByteArray(4096) { it.toByte() }
        val expected = HexUtils.md5(content)
        val hashes = java.util.concurrent.ConcurrentLinkedQueue<String>()
        (1..4).map { Thread { repeat(2000) { hashes += HexUtils.md5(content) } }.apply { start() } }.forEach { it.join() }
        assertEquals(8000, hashes.count { it == expected })
    }
}
