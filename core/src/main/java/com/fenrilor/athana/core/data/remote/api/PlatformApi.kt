/*
 * Declares the client's calls to the platform backend: registration, account id updates,
 * third-party account binding and unbinding, install attribution, in-app purchase orders and event
 * upload. Each call hands back its result directly, wrapped in a ResultObj. The order calls chain
 * together: the PlatformOrder returned by createOrder is what verifyOrder and cancelOrder take,
 * along with the optional client order id.
 */
package com.fenrilor.athana.core.data.remote.api

import com.fenrilor.athana.core.data.remote.dto.AppOpenData
import com.fenrilor.athana.core.data.remote.dto.AppStartedData
import com.fenrilor.athana.core.data.remote.dto.EventObj
import com.fenrilor.athana.core.data.remote.dto.PlatformOrder
import com.fenrilor.athana.core.data.remote.dto.PlatformRegistryResult
import com.fenrilor.athana.core.data.remote.dto.ResultObj
import com.fenrilor.athana.core.data.remote.dto.TriAccountBindMap
import com.fenrilor.athana.core.service.account.SignInType
import com.fenrilor.athana.core.service.iap.IapProduct
import com.fenrilor.athana.core.service.iap.IapPurchaseDetail

/**
 * Every call except logEvent, logEvents and uploadPushToken also takes an extra map, which may be
 * null.
 */
interface PlatformApi {

    //平台注册
    fun signIn(data: AppStartedData, extra: Map<String, Any?>?): ResultObj<PlatformRegistryResult>

    /**
     * 更新Id
     * @param appsFlyerId AF ID，传空则不会更新
     * @param customUserId 用户id，针对第三方有id的情况，如：pcoin的id，第三方游戏global id等，传空则不会更新
     * @param landingPageId 投放渠道ID，传null则不会更新
     * @param analyticsInstanceId 打点id，传null则不会更新
     * @param pushToken FCM pushToken传null不更新
     * */
    fun updateAccountInfo(
        appsFlyerId: String?,
        customUserId: Long?,
        landingPageId: Int?,
        analyticsInstanceId: String?,
        pushToken: String?,
        extra: Map<String, Any?>?
    ): ResultObj<Unit>

    //查询所有三方平台的绑定
    fun queryAllAccountBind(extra: Map<String, Any?>?): ResultObj<TriAccountBindMap>

    // 三方账户绑定
    fun accountBinding(
        signInType: SignInType,
        openId: String,
        accessToken: String,
        extra: Map<String, Any?>?
    ): ResultObj<Unit>

    // 三方账号解绑
    fun accountUnbind(
        signInType: SignInType,
        openId: String,
        extra: Map<String, Any?>?
    ): ResultObj<Unit>

    //投放安装log
    fun logLandingInfo(data: AppOpenData, extra: Map<String, Any?>?): ResultObj<Unit>

    //下单
    fun createOrder(
        product: IapProduct,
        clientOrderId: Long?,
        extra: Map<String, Any?>?
    ): ResultObj<PlatformOrder>

    //验证订单
    fun verifyOrder(
        clientOrderId: Long?,
        platformOrder: PlatformOrder,
        purchase: IapPurchaseDetail?,
        extra: Map<String, Any?>?
    ): ResultObj<Unit>

    //取消订单
    fun cancelOrder(
        platformOrder: PlatformOrder,
        clientOrderId: Long?,
        extra: Map<String, Any?>?
    ): ResultObj<Unit>


    //上传打点数据
    fun logEvent(event: EventObj): ResultObj<Unit>

    /**
     * Sends a whole list of events in one call, where logEvent sends a single one.
     */
    fun logEvents(events: List<EventObj>): ResultObj<Unit>

    /**
     * Takes a token that cannot be null and no extra map; updateAccountInfo also carries a
     * pushToken, but there it may be null.
     */
    fun uploadPushToken(token: String): ResultObj<Unit>
}
