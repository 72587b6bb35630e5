/*
 * Declares VPN control: smart node preselection, checks for running, switching and transition
 * state, disconnect with an optional callback, reissuing a pending disconnect, noting background
 * wakes and showing a battery guide through a FragmentManager.
 */
package com.at.arknet.export.speed

import android.content.Context

import androidx.fragment.app.FragmentManager

import com.alibaba.android.arouter.facade.template.IProvider

import unnamed.DisconnectCallback
import unnamed.SpeedServiceHolder

interface ISpeedService : IProvider {
    override fun init(context: Context)
    fun preselectSmartNodeIfNeeded()
    fun isModeSwitching(): Boolean
    fun isVpnRunning(): Boolean
    fun isVpnInTransition(): Boolean
    fun disconnectServerNode(onComplete: DisconnectCallback? = null)
    fun reissuePendingDisconnect()
    fun noteBackgroundWake()
    fun showBatteryGuide(fragmentManager: FragmentManager)
    companion object {
        fun getSpeedService(): ISpeedService = SpeedServiceHolder.instance()
    }
}
