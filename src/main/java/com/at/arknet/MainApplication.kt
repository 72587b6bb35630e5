/*
 * The app's start: initialises Router, then creates, inits and registers the module services
 * where their lookups read.
 */
package com.at.arknet

import android.app.Application

import com.at.arknet.main.MainServiceImpl
import com.at.arknet.mine.MineServiceImpl

import unnamed.MineServiceHolder
import unnamed.Router

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Router.init(this)
        Router.register("/main/service", MainServiceImpl().also { it.init(this) })
        MineServiceHolder.register(MineServiceImpl().also { it.init(this) })
    }
}
