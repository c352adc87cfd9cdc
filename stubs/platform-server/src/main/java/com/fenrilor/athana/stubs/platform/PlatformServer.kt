/*
 * Stand-in for the platform back end, which can't be had here: a small HTTP server (JDK httpserver) that serves
 * only the calls the SDK's jobs make, POST /event/logs and POST /push/token, keeps and prints what it receives,
 * and answers with the back end's codes (0 stored, 40004 empty batch, 40001 missing token or device id).
 * Run: java -cp ... com.fenrilor.athana.stubs.platform.PlatformServerKt [port] (0 or none picks a free one).
 */
package com.fenrilor.athana.stubs.platform

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class PlatformServer(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** Every event object received through /event/logs, sessions included, in order. */
    val events = CopyOnWriteArrayList<JsonObject>()

    /** Every push token received through /push/token, in order. */
    val tokens = CopyOnWriteArrayList<String>()

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    init {
        server.createContext("/event/logs") { exchange -> handle(exchange, ::logEvents) }
        server.createContext("/push/token") { exchange -> handle(exchange, ::uploadPushToken) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun logEvents(body: JsonObject): Int {
        val batch = body.getAsJsonArray("events")
        if (batch == null || batch.isEmpty) return REQUEST_BODY_EMPTY
        batch.forEach { events.add(it.asJsonObject) }
        println("[platform-server] stored ${batch.size()} event(s): $batch")
        return SUCCESS
    }

    private fun uploadPushToken(body: JsonObject): Int {
        val token = body.get("push_token")?.takeUnless { it.isJsonNull }?.asString
        val deviceId = body.get("uni_id")?.takeUnless { it.isJsonNull }?.asString
        if (token.isNullOrEmpty() || deviceId.isNullOrEmpty()) return REQUEST_PARAM_ERROR
        tokens.add(token)
        println("[platform-server] stored push token $token of device $deviceId")
        return SUCCESS
    }

    private fun handle(exchange: HttpExchange, call: (JsonObject) -> Int) {
        val text = exchange.requestBody.readBytes().decodeToString()
        val code = if (exchange.requestMethod != "POST") {
            REQUEST_PARAM_ERROR
        } else {
            val body = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
            if (body == null) REQUEST_BODY_EMPTY else call(body)
        }
        val answer = """{"code":$code,"msg":"${if (code == SUCCESS) "ok" else "error"}"}""".toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, answer.size.toLong())
        exchange.responseBody.use { it.write(answer) }
    }

    companion object {
        const val SUCCESS = 0
        const val REQUEST_PARAM_ERROR = 40_001
        const val REQUEST_BODY_EMPTY = 40_004
    }
}

fun main(args: Array<String>) {
    val server = PlatformServer(args.firstOrNull()?.toInt() ?: 0).start()
    println("[platform-server] listening on ${server.baseUrl}")
}
