/*
 * Sets up Umeng analytics for the app in two calls: preInitUmeng passes the app key, read from the
 * manifest meta-data named UMENG_KEY, together with the channel. initUmeng runs the full init with
 * the same key and channel, turns SDK logging off and switches page tracking to manual mode.
 */
package com.syvafen.filecleaner.manager

import android.app.Application
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.syvafen.filecleaner.utils.ChannelUtils

/**
 * 统计分析集成
 */
object AnalyticsInitializer {
    private val TAG = AnalyticsInitializer::class.java.simpleName

    /**
     * 初始化友盟统计
     *
     * @param application 应用上下文
     * @param channel 渠道信息
     */
    fun initUmeng(application: Application, channel: String) {
        // Any exception from the SDK calls is caught and only printed, so a failed init leaves the
        // app running without analytics.
        try {
            // 友盟初始化
            UMConfigure.init(
                application,
                ChannelUtils.getMetaData(application, "UMENG_KEY"), // App Key
                channel, // 渠道
                UMConfigure.DEVICE_TYPE_PHONE,
                ""
            )
            
            // 设置友盟是否开启调试模式
            UMConfigure.setLogEnabled(false)
            
            // 设置页面收集模式（为了手动页面统计）
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL)
            

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * 预初始化友盟
     */
    fun preInitUmeng(application: Application, channel: String) {
        // Unlike initUmeng, this call has no try/catch, so an exception here reaches the caller.
        UMConfigure.preInit(
            application,
            ChannelUtils.getMetaData(application, "UMENG_KEY"), // App Key
            channel // 渠道
        )
    }
}
