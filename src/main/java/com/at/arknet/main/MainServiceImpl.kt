/*
 * Backs the main module service: both dialog requests publish a Boolean to one shared event
 * holder. The probe and the auth refresh run their work on the IO dispatcher and return a Boolean
 * result.
 */
package com.at.arknet.main

import android.content.Context

import com.at.arknet.export.main.IMainService
import com.at.arknet.export.mine.IMineService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext

import unnamed.AppConfig
import unnamed.AuthConfigHolder
import unnamed.RefreshAuthConfig
import unnamed.ServerProbe

/**
 * 主模块 [IMainService] 默认实现：
 * - **服务器不可达弹窗**：[serverUnavailableRequests] 事件流，探测请求发 false，直接弹窗发 true。
 * - **频道官网地址**：优先取 mine 本地值，其次取 auth 配置。
 */
class MainServiceImpl : IMainService {

    override val serverUnavailableRequests = MutableSharedFlow<Boolean>(replay = 1, extraBufferCapacity = 5)

    override fun init(context: Context) {
    }

    override fun probeServerAndShowUnavailableDialog() {
        // The consumer can only tell this request from showServerUnavailableDialog by the value:
        // false here, true there.
        serverUnavailableRequests.tryEmit(false)
    }

    override suspend fun probeServerReachable(): Boolean = withContext(Dispatchers.IO) {
        ServerProbe()
    }

    override suspend fun refreshAuthConfiguration(): Boolean = withContext(Dispatchers.IO) {
        RefreshAuthConfig(
            authUrl = AppConfig.authUrl.ifBlank { null },
            cacheDirPath = null
        )
    }

    override fun resolveChannelWebsiteUrl(): String {
        val localChannelWebsiteUrl = IMineService.getMineService().channelWebsiteUrl.value
        val authChannelWebsiteUrl = AuthConfigHolder.channelWebsiteUrl.value.orEmpty()
        // The local value is used unless it is blank. A null auth value has already become an
        // empty string, so a local value of "  " with a null auth value gives "".
        return localChannelWebsiteUrl.ifBlank {
            authChannelWebsiteUrl.ifBlank { "" }
        }
    }

    override fun showServerUnavailableDialog() {
        serverUnavailableRequests.tryEmit(true)
    }
}
