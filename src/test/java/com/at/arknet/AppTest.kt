/*
 * Checks the app's start under Robolectric: the services MainApplication registers, and ARouter
 * refusing lookups before init. It also covers the main service's dialog events, server probe,
 * auth refresh and channel website choice. Last, it checks how the mine service keeps, restores
 * and clears the signed-in session. Settings are changed through system properties inside
 * withSetting, and tests that need the server read Backend.server first. The auth and website
 * tests reset AuthConfigHolder to null first, so an earlier value cannot pass for a fresh one.
 */
package com.at.arknet

import android.content.Context

import com.alibaba.android.arouter.exception.InitException
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter

import com.at.arknet.export.main.IMainService
import com.at.arknet.export.mine.IMineService
import com.at.arknet.export.nav.INavService
import com.at.arknet.main.MainServiceImpl
import com.at.arknet.mine.MineServiceImpl

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import stubs.StandInServer

import unnamed.AuthConfigHolder

/**
 * An INavService added by hand in the ARouter test, to show that a route added after init
 * resolves.
 */
class EntryNav : INavService {
    override fun init(context: Context) {}
    override fun getEntryLabel() = "home"
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Resolved through the route that MainApplication adds, so ARouter creates and inits
     * MainServiceImpl on this lookup.
     */
    private val main = ARouter.getInstance().build("/main/service").navigation() as IMainService
    private val mine = IMineService.getMineService()

    /**
     * Restores the previous value in finally, so an assertion failing inside block still leaves
     * the setting as it was.
     */
    private fun <T> withSetting(name: String, value: String, block: () -> T): T {
        val before = System.getProperty(name)
        System.setProperty(name, value)
        try {
            return block()
        } finally {
            System.setProperty(name, before)
        }
    }

    @Test
    fun startRegistersTheServicesAndARouterGuardsLookups() {
        assertTrue(app is MainApplication)
        assertTrue(main is MainServiceImpl)
        assertTrue(mine is MineServiceImpl)
        assertEquals("com.at.arknet" to "arknet", app.packageName to mine.appName)
        // After destroy, a service lookup throws InitException with the init message until
        // ARouter.init runs again; the nav route is then added and resolves to EntryNav.
        ARouter.getInstance().destroy()
        val error = assertThrows(InitException::class.java) { INavService.getNavService() }
        assertEquals("ARouter::Init::Invoke init(context) first!", error.message)
        ARouter.init(app)
        ARouter.getInstance().addRouteGroup {
            it["/nav/service"] = RouteMeta.build(RouteType.PROVIDER, EntryNav::class.java, "/nav/service", "nav", 0, 0)
        }
        assertEquals("home", INavService.getNavService().getEntryLabel())
    }

    /**
     * probeServerAndShowUnavailableDialog emits false and showServerUnavailableDialog emits true,
     * and first() reads each.
     */
    @Test
    fun dialogRequestsCarryTheirKind() = runBlocking<Unit> {
        main.probeServerAndShowUnavailableDialog()
        assertFalse(main.serverUnavailableRequests.first())
        main.showServerUnavailableDialog()
        assertTrue(main.serverUnavailableRequests.first())
    }

    /**
     * Points arknet.baseUrl at a fresh StandInServer: the probe is true while it runs and false
     * after stop.
     */
    @Test
    fun probeFollowsTheServer() = runBlocking<Unit> {
        val server = StandInServer().start()
        withSetting("arknet.baseUrl", server.url) {
            // withSetting's block is not suspending, so each probe runs in its own runBlocking.
            assertTrue(runBlocking { main.probeServerReachable() })
            server.stop()
            assertFalse(runBlocking { main.probeServerReachable() })
        }
    }

    /**
     * With the configured authUrl the refresh publishes the channel address; an empty authUrl
     * fails, and so does the FAQ list, which has no channelWebsiteUrl.
     */
    @Test
    fun authRefreshPublishesTheWebsiteOrFails() = runBlocking<Unit> {
        Backend.server
        AuthConfigHolder.channelWebsiteUrl.value = null
        assertTrue(main.refreshAuthConfiguration())
        assertEquals("https://channel.example/home", AuthConfigHolder.channelWebsiteUrl.value)
        withSetting("arknet.authUrl", "") { assertFalse(runBlocking { main.refreshAuthConfiguration() }) }
        withSetting("arknet.authUrl", "${Backend.server.url}/api/v1/faqs") {
            assertFalse(runBlocking { main.refreshAuthConfiguration() })
        }
    }

    /**
     * With nothing published and nobody signed in the address is empty, after the refresh it is
     * the auth configuration's, and after sign-up the user's own channelWebsiteUrl wins.
     */
    @Test
    fun channelWebsitePrefersTheMineValue() = runBlocking<Unit> {
        Backend.server
        AuthConfigHolder.channelWebsiteUrl.value = null
        assertEquals("", main.resolveChannelWebsiteUrl())
        main.refreshAuthConfiguration()
        assertEquals("https://channel.example/home", main.resolveChannelWebsiteUrl())
        Backend.signUp()
        assertEquals("https://channel.example/user", main.resolveChannelWebsiteUrl())
    }

    /**
     * A new MineServiceImpl, init'd on the same app, restores the token, user and entitlement 2,
     * 0, 99, 50, 0 from preferences. userName is expected to be the email's part before the @.
     * assertSame shows that the published policy is the returned object. Switches written into the
     * PREFS file read back at once, and the unwritten registration switch is false. After
     * clearUser, a fresh instance restores no user and the policy refresh returns null.
     */
    @Test
    fun accountStateIsKeptAndRestored() = runBlocking<Unit> {
        assertFalse(mine.isLoggedIn())
        val login = Backend.signUp()
        mine.saveVip(group = 2, expireTime = 99)
        mine.saveGold(50)
        val restarted = MineServiceImpl().apply { init(app) }
        assertEquals(login.token, restarted.token.value)
        assertEquals(login.user.email, restarted.user.value?.email)
        assertEquals(login.user.email.substringBefore('@'), restarted.userName)
        val entitlement = restarted.entitlement.value!!
        assertEquals(listOf(2, 0, 99, 50, 0), with(entitlement) { listOf(group, goldTag, expireTime, gold, consumption) })
        val policy = mine.refreshBillingPolicy()
        assertEquals("time", policy?.mode)
        assertSame(policy, mine.billingPolicy.value)
        app.getSharedPreferences(MineServiceImpl.PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(IMineService.KEY_TELEGRAM_ENABLED, true).putString(IMineService.KEY_TELEGRAM_CONTENT, "@group").apply()
        assertTrue(mine.telegramEnabled)
        assertEquals("@group", mine.telegramContent)
        assertFalse(mine.registrationEnabled)
        mine.clearUser()
        assertFalse(mine.isLoggedIn())
        assertNull(MineServiceImpl().apply { init(app) }.user.value)
        assertNull(mine.refreshBillingPolicy())
    }
}
