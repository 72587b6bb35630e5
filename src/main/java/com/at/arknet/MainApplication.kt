/*
 * The app's start: initialises ARouter and adds the main service's route, where ARouter creates
 * and inits the service on its first lookup; creates, inits and registers the mine service.
 */
package com.at.arknet

import android.app.Application

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter

import com.at.arknet.main.MainServiceImpl
import com.at.arknet.mine.MineServiceImpl

import unnamed.MineServiceHolder

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ARouter.init(this)
        ARouter.getInstance().addRouteGroup { routes ->
            routes["/main/service"] = RouteMeta.build(RouteType.PROVIDER, MainServiceImpl::class.java, "/main/service", "main", 0, 0)
        }
        MineServiceHolder.register(MineServiceImpl().also { it.init(this) })
    }
}
