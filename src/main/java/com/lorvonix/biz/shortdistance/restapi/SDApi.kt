package com.lorvonix.biz.shortdistance.restapi

import com.mb.lib.network.core.Call
import com.mb.lib.network.request.EmptyRq
import com.mb.lib.network.response.BaseResponse
import com.mb.lib.network.response.BizObjResponse
import com.lorvonix.biz.shortdistance.biz.orderscan.model.CheckItemResponse
import com.lorvonix.biz.shortdistance.biz.orderscan.model.CheckResponse
import com.lorvonix.biz.shortdistance.biz.orderscan.model.QueryCheckReq
import com.lorvonix.biz.shortdistance.model.cargo.PushCargoInfoReq
import com.lorvonix.biz.shortdistance.model.cargo.PushCargoInfoResp
import com.lorvonix.biz.shortdistance.model.config.DeliveryOptionsResponse
import com.lorvonix.biz.shortdistance.model.guidance.GuidanceRequest
import com.lorvonix.biz.shortdistance.model.guidance.GuidanceResponse
import com.lorvonix.biz.shortdistance.model.list.CargoListRequest
import com.lorvonix.biz.shortdistance.model.list.CargoListResponse
import com.lorvonix.biz.shortdistance.model.list.notification.advert.AdvertResponse
import com.lorvonix.biz.shortdistance.model.list.notification.task.ReceiveTaskResponse
import com.lorvonix.biz.shortdistance.model.list.notification.task.TaskResponse

/**
 * The short-distance server's calls, obtained through MBNetwork.getService.
 */
interface SDApi {

    // 附近货源列表（分页）
    fun cargoList(request: CargoListRequest): Call<CargoListResponse?>

    // 当前需求卡片
    fun noticeQueryTask(request: EmptyRq): Call<TaskResponse?>

    // 城市广告卡片 {cityId}
    fun noticeAdvertNoticeCard(request: Map<String, Int>): Call<AdvertResponse?>

    // 领取任务 {taskId}
    fun noticeReceiveTask(request: Map<String, Int>): Call<ReceiveTaskResponse>

    // 任务事件上报 {taskId, eventType}
    fun noticeDoReach(request: Map<String, Int>): Call<BaseResponse>

    // 投放配置 {cityId, districtId}
    fun listConfigDeliveryOptions(request: Map<String, Any>): Call<DeliveryOptionsResponse>

    // 推送货源详情
    fun cargoInfo(request: PushCargoInfoReq): Call<PushCargoInfoResp>

    // 接单检测项
    fun getCheckItemList(request: EmptyRq): Call<CheckItemResponse>

    // 接单检测服务端结果
    fun getCheckInfo(request: QueryCheckReq): Call<BizObjResponse<List<CheckResponse>>>

    // 接单引导推荐地址
    fun guidePoiInfo(request: GuidanceRequest): Call<GuidanceResponse>
}
