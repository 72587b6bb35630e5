/*
 * Declares a suspending fetch of notification id strings; getNotificationService returns the
 * implementation held by NotificationServiceHolder.
 */
package com.at.arknet.export.mine

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

import unnamed.NotificationServiceHolder

interface INotificationService : IProvider {
    override fun init(context: Context)

    suspend fun fetchNotificationIds(): List<String>

    companion object {
        fun getNotificationService(): INotificationService = NotificationServiceHolder.instance()
    }
}
