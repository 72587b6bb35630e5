/*
 * Declares the home entry label and looks up its implementation through Router at the path
 * /nav/service.
 */
package com.at.arknet.export.nav

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

import unnamed.Logger
import unnamed.Navigator
import unnamed.Router

/**
 * 导航服务 SDK 入口。
 *
 * 实现经 Router 暴露在 `/nav/service`。
 */
interface INavService : IProvider {

    override fun init(context: Context)

    /** 主页入口文案。 */
    fun getEntryLabel(): String

    companion object {
        fun getNavService(): INavService {
            // Router must be initialised first; otherwise the code reaches Logger.fail, and
            // because nothing follows that call in a function that must return a value, the call
            // never returns normally.
            if (Router.hasInit) {
                // 懒加载 Router 单例（双重检查）
                if (Router.instance == null) {
                    synchronized(Router::class.java) {
                        if (Router.instance == null) {
                            Router.instance = Router(0)
                        }
                    }
                }
                checkNotNull(Router.instance)
                return Navigator.navigation(Router.build("/nav/service"), null, 3) as INavService
            }
            Logger.fail("Router::Init::Invoke init(context) first!")
        }
    }
}
