/*
 * Declares how connection-failure log uploads are marked pending, requested, checked and drained;
 * get returns the implementation held by ClientLogUploadHolder.
 */
package com.at.arknet.export.mine

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

import unnamed.ClientLogUploadHolder

interface IClientLogUploadService : IProvider {
    override fun init(context: Context)
    fun markConnectFailedPending(detail: String? = null)
    fun requestConnectFailedUpload(detail: String? = null)
    fun drainAutoPending()
    fun hasAutoPending(context: Context): Boolean
    companion object {
        fun get(): IClientLogUploadService = ClientLogUploadHolder.instance()
    }
}
