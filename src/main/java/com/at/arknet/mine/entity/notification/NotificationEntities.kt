/*
 * Notification details and their paged list, as the notification calls return them.
 */
package com.at.arknet.mine.entity.notification

import com.at.arknet.api.PageData

data class NotificationDetailData(val notificationId: String, val title: String, val content: String)
typealias NotificationListData = PageData<NotificationDetailData>
