/*
 * Declares the home entry label and looks up its implementation through ARouter at the path
 * /nav/service.
 */
package com.at.arknet.export.nav

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.launcher.ARouter

/**
 * 导航服务 SDK 入口。
 *
 * 实现经 ARouter 暴露在 `/nav/service`。
 */
interface INavService : IProvider {

    override fun init(context: Context)

    /** 主页入口文案。 */
    fun getEntryLabel(): String

    companion object {
        fun getNavService(): INavService {
            // ARouter.getInstance() throws InitException until ARouter.init(application) has run.
            return ARouter.getInstance().build("/nav/service").navigation() as INavService
        }
    }
}
