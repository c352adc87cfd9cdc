package com.fenrilor.athana.core.data.remote.api

import android.content.pm.PackageManager
import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.common.SPUtils
import com.fenrilor.athana.core.data.remote.dto.AppOpenData
import com.fenrilor.athana.core.data.remote.dto.AppStartedData
import com.fenrilor.athana.core.data.remote.dto.EventObj
import com.fenrilor.athana.core.data.remote.dto.PlatformOrder
import com.fenrilor.athana.core.data.remote.dto.PlatformRegistryResult
import com.fenrilor.athana.core.data.remote.dto.ResultObj
import com.fenrilor.athana.core.data.remote.dto.TriAccountBindMap
import com.fenrilor.athana.core.service.account.SignInType
import com.fenrilor.athana.core.service.account.toApiValue
import com.fenrilor.athana.core.service.iap.IapProduct
import com.fenrilor.athana.core.service.iap.IapPurchaseDetail
import com.fenrilor.athana.core.utils.JsonUtils
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL

/**
 * PlatformApi over plain HTTP: each call posts one JSON object, with the stored device id ("uni_id") and
 * platform user id ("p_user_id"), to a path of the back end, and reads the answer as a ResultObj. The back
 * end's base URL is the app's manifest meta-data [BASE_URL_KEY]. An I/O failure throws.
 */
class PlatformApiImpl : PlatformApi {

    override fun signIn(data: AppStartedData, extra: Map<String, Any?>?): ResultObj<PlatformRegistryResult> =
        post("/user/sign_in", data.toMap() + extra.orEmpty(), JsonUtils.platformRegistryResultType)

    override fun updateAccountInfo(
        appsFlyerId: String?,
        customUserId: Long?,
        landingPageId: Int?,
        analyticsInstanceId: String?,
        pushToken: String?,
        extra: Map<String, Any?>?
    ): ResultObj<Unit> = post(
        "/user/update",
        mapOf(
            "af_id" to appsFlyerId,
            "user_id" to customUserId,
            "ch_id" to landingPageId,
            "app_instance_id" to analyticsInstanceId,
            "push_token" to pushToken
        ) + extra.orEmpty(),
        JsonUtils.unitResultType
    )

    override fun queryAllAccountBind(extra: Map<String, Any?>?): ResultObj<TriAccountBindMap> =
        post("/account/bind/list", extra.orEmpty(), JsonUtils.triAccountBindMapResultType)

    override fun accountBinding(
        signInType: SignInType,
        openId: String,
        accessToken: String,
        extra: Map<String, Any?>?
    ): ResultObj<Unit> = post(
        "/account/bind",
        mapOf("type" to signInType.toApiValue(), "open_id" to openId, "access_token" to accessToken) + extra.orEmpty(),
        JsonUtils.unitResultType
    )

    override fun accountUnbind(signInType: SignInType, openId: String, extra: Map<String, Any?>?): ResultObj<Unit> =
        post(
            "/account/unbind",
            mapOf("type" to signInType.toApiValue(), "open_id" to openId) + extra.orEmpty(),
            JsonUtils.unitResultType
        )

    override fun logLandingInfo(data: AppOpenData, extra: Map<String, Any?>?): ResultObj<Unit> =
        post("/landing/log", data.toMap() + extra.orEmpty(), JsonUtils.unitResultType)

    override fun createOrder(product: IapProduct, clientOrderId: Long?, extra: Map<String, Any?>?): ResultObj<PlatformOrder> =
        post("/order/create", mapOf("product" to product, "id" to clientOrderId) + extra.orEmpty(), JsonUtils.platformOrderResultType)

    override fun verifyOrder(
        clientOrderId: Long?,
        platformOrder: PlatformOrder,
        purchase: IapPurchaseDetail?,
        extra: Map<String, Any?>?
    ): ResultObj<Unit> = post(
        "/order/verify",
        mapOf("id" to clientOrderId, "order" to platformOrder, "purchase" to purchase) + extra.orEmpty(),
        JsonUtils.unitResultType
    )

    override fun cancelOrder(platformOrder: PlatformOrder, clientOrderId: Long?, extra: Map<String, Any?>?): ResultObj<Unit> =
        post("/order/cancel", mapOf("order" to platformOrder, "id" to clientOrderId) + extra.orEmpty(), JsonUtils.unitResultType)

    override fun logEvent(event: EventObj): ResultObj<Unit> =
        post("/event/log", mapOf("event" to event), JsonUtils.unitResultType)

    override fun logEvents(events: List<EventObj>): ResultObj<Unit> =
        post("/event/logs", mapOf("events" to events), JsonUtils.unitResultType)

    override fun uploadPushToken(token: String): ResultObj<Unit> =
        post("/push/token", mapOf("push_token" to token), JsonUtils.unitResultType)

    private fun <T> post(path: String, body: Map<String, Any?>, type: Type): ResultObj<T> {
        val json = JsonUtils.toJson(mapOf("uni_id" to SPUtils.getDeviceId(), "p_user_id" to SPUtils.getUserId()) + body)
        val connection = URL(baseUrl() + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(json.toByteArray()) }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("POST $path answered HTTP ${connection.responseCode}")
            }
            val answer = connection.inputStream.use { it.readBytes().decodeToString() }
            return JsonUtils.gson.fromJson(answer, type) ?: throw IOException("POST $path answered nothing")
        } finally {
            connection.disconnect()
        }
    }

    private fun baseUrl(): String {
        val context = AppUtils.appContext() ?: throw IOException("No application context")
        val metaData = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        return metaData?.getString(BASE_URL_KEY)?.trimEnd('/') ?: throw IOException("No $BASE_URL_KEY meta-data")
    }

    companion object {
        const val BASE_URL_KEY = "com.fenrilor.athana.platform.base_url"
        private const val TIMEOUT_MS = 10_000
    }
}
