/*
 * Declares the update flow: check suspends and yields a VersionInfo or null, and a non-null result
 * can be shown through showUpdateDialog on an UpdateDialogHost.
 */
package com.at.arknet.export.mine

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

import unnamed.UpdateDialogHost
import unnamed.VersionInfo
import unnamed.VersionServiceHolder

interface IVersionService : IProvider {
    override fun init(context: Context)
    suspend fun check(context: Context): VersionInfo?
    fun showUpdateDialog(host: UpdateDialogHost, info: VersionInfo)

    companion object {
        fun getVersionService(): IVersionService = VersionServiceHolder.instance()
    }
}
