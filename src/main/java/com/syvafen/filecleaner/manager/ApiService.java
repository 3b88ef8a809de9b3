package com.syvafen.filecleaner.manager;

import com.google.gson.JsonObject;
import com.syvafen.filecleaner.mvp.model.BaseResponse;
import com.syvafen.filecleaner.mvp.model.OrderRecordBean;
import com.syvafen.filecleaner.mvp.model.UserBean;
import com.syvafen.filecleaner.mvp.model.VipBean;
import com.syvafen.filecleaner.mvp.model.WxPayParamBean;

import java.util.Map;

import rx.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The calls to the app's server. Each takes its parameters as a JSON body; the signed-in user's
 * token goes in the "token" header (MintsApplication.getApiService()).
 */
public interface ApiService {
    /** Signs in a device as a guest. */
    @POST("api/login")
    Observable<BaseResponse<UserBean>> login(@Body Map<String, Object> params);

    /** Signs in with a phone number and its code. */
    @POST("api/mobileLogin")
    Observable<BaseResponse<UserBean>> mobileLogin(@Body Map<String, Object> params);

    @POST("api/registerDevice")
    Observable<BaseResponse<Object>> registerDevice(@Body Map<String, Object> params);

    /**
     * GET with no parameters.
     */
    @GET("api/userInfo")
    Observable<BaseResponse<UserBean>> userInfo();

    /**
     * A read, but its parameters still go as a JSON body.
     */
    @POST("api/vipInfo")
    Observable<BaseResponse<VipBean>> vipInfo(@Body Map<String, Object> params);

    /** Makes an order for a plan and returns what its pay channel needs. */
    @POST("api/wxPay")
    Observable<BaseResponse<WxPayParamBean>> wxPay(@Body Map<String, Object> params);

    /** Status 200 when the order is paid. */
    @POST("api/confirmOrder")
    Observable<BaseResponse<Object>> confirmOrder(@Body Map<String, Object> params);

    @POST("api/reportCode")
    Observable<BaseResponse<Object>> reportCode(@Body Map<String, Object> params);

    /**
     * No parameters.
     */
    @GET("api/orderRecords")
    Observable<BaseResponse<OrderRecordBean>> getOrderRecords();

    /**
     * No parameters; the data comes back as a raw JsonObject, not a bean.
     */
    @POST("api/cancelAutoRenew")
    Observable<BaseResponse<JsonObject>> cancelAutoRenew();

    @POST("api/submitRefund")
    Observable<BaseResponse<Object>> submitRefund(@Body Map<String, Object> params);
}
