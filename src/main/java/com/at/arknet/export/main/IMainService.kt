/*
 * Declares the main module's service: the server-unavailable dialog requests as an event stream,
 * the server probe, the auth configuration refresh and the channel website address.
 */
package com.at.arknet.export.main

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

import kotlinx.coroutines.flow.SharedFlow

interface IMainService : IProvider {
    val serverUnavailableRequests: SharedFlow<Boolean>

    override fun init(context: Context)
    fun probeServerAndShowUnavailableDialog()
    suspend fun probeServerReachable(): Boolean
    suspend fun refreshAuthConfiguration(): Boolean
    fun resolveChannelWebsiteUrl(): String
    fun showServerUnavailableDialog()
}
