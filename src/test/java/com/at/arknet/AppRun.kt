/*
 * Boots the app under Robolectric, looks up the main service through ARouter's /main/service
 * route, and prints the API server address, whether it answers, whether the auth configuration
 * refreshed and the channel website address the main service resolves.
 */
package com.at.arknet

import com.alibaba.android.arouter.launcher.ARouter

import com.at.arknet.export.main.IMainService

import kotlinx.coroutines.runBlocking

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's start run (README): Robolectric boots the app from its manifest against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    /**
     * Prints rather than asserts, so the run passes whatever the server answers.
     */
    @Test
    fun run() = runBlocking {
        val server = Backend.server
        val main = ARouter.getInstance().build("/main/service").navigation() as IMainService
        println("${RuntimeEnvironment.getApplication().javaClass.name} started; API server: ${server.url}")
        println("server reachable: ${main.probeServerReachable()}; auth configuration: ${main.refreshAuthConfiguration()}")
        println("channel website: ${main.resolveChannelWebsiteUrl()}")
    }
}
