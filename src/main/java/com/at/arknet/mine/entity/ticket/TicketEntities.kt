/*
 * Requests and replies of the ticket calls, ticket attachment uploads and FAQs.
 */
package com.at.arknet.mine.entity.ticket

import com.at.arknet.api.PageData

data class TicketTypeData(val id: String, val name: String)
/**
 * A plain list, not a PageData, so ticket types come back unpaged.
 */
data class TicketTypeListData(val items: List<TicketTypeData>)

data class CreateTicketRequest(val typeId: String, val title: String, val content: String)
data class CreateTicketData(val ticketId: String)

data class TicketData(val ticketId: String, val typeId: String, val title: String, val status: String)
typealias TicketListData = PageData<TicketData>
/**
 * Closing returns the whole ticket, and ApiServiceTest reads its status as closed.
 */
typealias CloseTicketData = TicketData

data class TicketMessageData(val messageId: String, val content: String)

/** One page of messages, oldest first; hasMore tells that older ones lie before the first. */
data class TicketDetailData(val ticket: TicketData, val messages: List<TicketMessageData>, val hasMore: Boolean)

data class ReplyTicketRequest(val content: String)
data class ReplyTicketData(val messageId: String)

data class UploadFileData(val fileName: String, val size: Long)
/**
 * One request lists every file; the reply holds one UploadSlotData per file, and
 * CompleteInitialUploadRequest later names their attachmentIds.
 */
data class CreateTicketUploadBatchRequest(val files: List<UploadFileData>)
data class UploadSlotData(val attachmentId: String, val uploadUrl: String)
data class CreateTicketUploadBatchData(val batchId: String, val attachments: List<UploadSlotData>)
/**
 * A re-signed slot keeps its attachmentId and gets a new uploadUrl, as ApiServiceTest checks.
 */
typealias ResignTicketUploadData = UploadSlotData
data class CompleteInitialUploadRequest(val attachmentIds: List<String>)
data class CompleteInitialUploadData(val batchId: String, val status: String)

data class FaqData(val id: String, val question: String, val answer: String)
typealias FaqListData = PageData<FaqData>
