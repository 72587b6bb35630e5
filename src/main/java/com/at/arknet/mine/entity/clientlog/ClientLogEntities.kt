package com.at.arknet.mine.entity.clientlog

/** Whether the user may upload a client log now. */
data class ClientLogGrantData(val allowed: Boolean)
data class ClientLogCreateRequest(val fileName: String, val size: Long)
data class ClientLogCreateData(val uploadId: String, val uploadUrl: String)
