package com.at.arknet

import com.at.arknet.export.main.IMainService

import kotlinx.coroutines.runBlocking

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import unnamed.Navigator
import unnamed.Router

/** The app's start run (README): Robolectric boots the app from its manifest against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun run() = runBlocking {
        val server = Backend.server
        val main = Navigator.navigation(Router.build("/main/service"), null, 3) as IMainService
        println("${RuntimeEnvironment.getApplication().javaClass.name} started; API server: ${server.url}")
        println("server reachable: ${main.probeServerReachable()}; auth configuration: ${main.refreshAuthConfiguration()}")
        println("channel website: ${main.resolveChannelWebsiteUrl()}")
    }
}
